/*
 * Holds the fill and border colors for the trajectory in its active and paused states, with value
 * equality over all four colors.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

import androidx.compose.ui.graphics.Color

/**
 * The color configuration for the trajectory view
 */
class TrajectoryColor(
    val activeColor: Color,
    val activeBorderColor: Color,
    val pausedColor: Color,
    val pausedBorderColor: Color,
) {
    /**
     * Two instances are equal when all four Compose colors match, whether or not they are the same
     * object.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TrajectoryColor) {
            return false
        }

        if (activeColor != other.activeColor) return false
        if (activeBorderColor != other.activeBorderColor) return false
        if (pausedColor != other.pausedColor) return false
        if (pausedBorderColor != other.pausedBorderColor) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same four colors that equals checks, using the usual multiplier of 31, so
        // equal instances hash alike.
        var result = activeColor.hashCode()
        result = 31 * result + activeBorderColor.hashCode()
        result = 31 * result + pausedColor.hashCode()
        result = 31 * result + pausedBorderColor.hashCode()
        return result
    }

    override fun toString(): String =
        "TrajectoryColor(" +
                "activeColor=$activeColor, " +
                "activeBorderColor=$activeBorderColor, " +
                "pausedColor=$pausedColor, " +
                "pausedBorderColor=$pausedBorderColor" +
                ")"
}
