/*
 * One rectangular grid cell in pixels, with its corner and center derived from the top-left point
 * and size. For example, top-left (100,50) and size 100x50 give bottom-right (200,100) and center
 * (150,75).
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.touchcell

data class TouchCell(
    val cellIndexX: Int,
    val cellIndexY: Int,
    val topLeftPointPx: Point,
    val widthPx: Float,
    val heightPx: Float,
) {
    val bottomRightPoint = Point(topLeftPointPx.x + widthPx, topLeftPointPx.y + heightPx)
    val centerPoint = topLeftPointPx.plus(bottomRightPoint).dividedBy(2.0f)

    companion object {
        // Returned when no cell matches; row index 31 is past the last grid row 30, and every
        // coordinate and size is negative.
        val EMPTY = TouchCell(
            cellIndexX = 0,
            cellIndexY = 31,
            topLeftPointPx = Point(-1f, -1f),
            widthPx = -1f,
            heightPx = -1f,
        )
    }
}
