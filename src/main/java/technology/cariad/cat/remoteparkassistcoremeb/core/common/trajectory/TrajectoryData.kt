/*
 * Bundles one trajectory snapshot: the rear-axle and center vehicle positions, the triangle mesh,
 * an optional last move, the driving direction, the heading in radians, the left and right border,
 * and whether the background grid is shown. EMPTY sets every field to a neutral value: positions
 * at the origin, no triangles or border points, no last move, FORWARD, zero angle and the grid
 * turned on.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D

data class TrajectoryData(
    val rearAxisVehiclePosition: Vector2D,
    val centerVehiclePosition: Vector2D,
    val mesh: TrajectoryMesh,
    val lastMove: LastMoveData?,
    val direction: TrajectoryDirectionStatus,
    val vehicleAngleInRad: Double,
    val trajectoryBorder: TrajectoryPair,
    val shouldShowBackgroundGrid: Boolean,
) {

    companion object {
        val EMPTY = TrajectoryData(
            rearAxisVehiclePosition = Vector2D(0.0, 0.0),
            centerVehiclePosition = Vector2D(0.0, 0.0),
            mesh = TrajectoryMesh(
                triangles = emptyList()
            ),
            lastMove = null,
            direction = TrajectoryDirectionStatus.FORWARD,
            vehicleAngleInRad = 0.0,
            trajectoryBorder = TrajectoryPair(emptyList(), emptyList()),
            shouldShowBackgroundGrid = true,
        )

    }
}
