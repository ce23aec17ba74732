/*
 * Pairs the left and right point lists of a trajectory border; toString prints each list on its
 * own line through vectorsToString.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.vectorsToString

/**
 * Data structure to hold paired lists of points. Used for the left and
 * right side of the trajectory border.
 */
data class TrajectoryPair(
    val left: List<Vector2D>,
    val right: List<Vector2D>
) {
    override fun toString(): String {
        return "\nleft trajectory points = [${left.vectorsToString()}]," +
                "\nright trajectory points = [${right.vectorsToString()}]"
    }
}
