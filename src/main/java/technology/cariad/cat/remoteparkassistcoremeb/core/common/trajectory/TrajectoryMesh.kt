/*
 * Wraps the list of triangles that fills a trajectory. create triangulates a left and a right
 * border line into that list, and toString prints every triangle with its three vertices,
 * separated by commas.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D

data class TrajectoryMesh(
    val triangles: List<Triple<Vector2D, Vector2D, Vector2D>>
) {
    override fun toString(): String {
        return triangles.joinToString(", ") {
            "Triple(Vector2D${it.first}, Vector2D${it.second}, Vector2D${it.third})"
        }
    }

    companion object {
        fun create(
            leftTrajectoryLine: List<Vector2D>,
            rightTrajectoryLine: List<Vector2D>
        ): TrajectoryMesh = TrajectoryMesh(
            triangles = triangulate(leftTrajectoryLine, rightTrajectoryLine)
        )
    }
}
