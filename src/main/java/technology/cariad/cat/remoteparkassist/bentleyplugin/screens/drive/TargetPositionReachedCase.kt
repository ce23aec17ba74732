/*
 * Why the target-position-reached popup is shown: after a correction move, or to reverse the maneuver.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.screens.drive

enum class TargetPositionReachedCase {
    CORRECTION,
    REVERSE
}
