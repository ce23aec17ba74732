/*
 * Holds the active and paused image IDs plus an offset for the last trajectory move, with value
 * equality over all three.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.compose.background.sceneviewbackground.data

/**
 * Configuration for the TrajectoryLastMove image
 * It can hold image IDs for active and paused state and an offset
 */
class TrajectoryLastMoveConfig(
    val imageActive: Int,
    val imagePaused: Int,
    val offset: Float,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TrajectoryLastMoveConfig) {
            return false
        }

        if (imageActive != other.imageActive) return false
        if (imagePaused != other.imagePaused) return false
        // Float compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike the
        // == operator on primitive floats.
        if (offset.compareTo(other.offset) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageActive.hashCode()
        result = 31 * result + imagePaused.hashCode()
        // Float.hashCode follows the same bit-level rules, which keeps hashing consistent with the
        // compareTo check in equals.
        result = 31 * result + offset.hashCode()
        return result
    }

    override fun toString(): String =
        "TrajectoryLastMoveConfig(" +
                "imageActive=$imageActive, " +
                "imagePaused=$imagePaused, " +
                "offset=$offset" +
                ")"
}
