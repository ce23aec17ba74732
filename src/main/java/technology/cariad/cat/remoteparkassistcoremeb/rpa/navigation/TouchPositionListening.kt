/*
 * Receives the user's touches on the drive screen, in pixels, with the display size they refer to.
 */
package technology.cariad.cat.remoteparkassistcoremeb.rpa.navigation

interface TouchPositionListening {
    fun touchPositionChanged(
        xPositionPx: Float,
        yPositionPx: Float,
        deviceDisplayWidthPx: Float,
        deviceDisplayHeightPx: Float,
        multiTouchCount: Short,
        touchEnded: Boolean
    )
}
