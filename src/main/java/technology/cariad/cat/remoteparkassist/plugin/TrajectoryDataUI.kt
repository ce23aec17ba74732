/*
 * Converts core TrajectoryData into a render-ready UI model. The single factory fromTrajectoryData
 * turns the core positions into Float3 and the radian angle into degrees. It delegates the last
 * move to LastMoveDataUI, together with the trajectory direction, and builds vertices and both
 * border point lists through util extensions. It copies the direction status and grid flag
 * unchanged. Callers get null back when no trajectory data exists.
 */
package technology.cariad.cat.remoteparkassist.plugin

import dev.romainguy.kotlin.math.Float3
import technology.cariad.cat.remoteparkassist.plugin.util.radiansToDegrees
import technology.cariad.cat.remoteparkassist.plugin.util.toFloat3
import technology.cariad.cat.remoteparkassist.plugin.util.trajectoryVertices
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData

data class TrajectoryDataUI(
    val rearAxisVehiclePosition: Float3,
    val centerVehiclePosition: Float3,
    val vehicleAngle: Float,
    val lastMove: LastMoveDataUI?,
    val vertices: List<Float3>?,
    val trajectoryLeftBorder: List<Float3>?,
    val trajectoryRightBorder: List<Float3>?,
    val trajectoryDirectionStatus: TrajectoryDirectionStatus,
    val shouldShowBackgroundGrid: Boolean,
) {
    companion object {
        fun fromTrajectoryData(trajectoryData: TrajectoryData?): TrajectoryDataUI? {
            // A missing trajectory yields a missing UI model rather than a default one, so callers
            // must handle null.
            if (trajectoryData == null) {
                return null
            }

            val rearAxisPosition = trajectoryData.rearAxisVehiclePosition
                .toFloat3()

            val centerPosition = trajectoryData.centerVehiclePosition
                .toFloat3()

            // The core angle is narrowed to Float before conversion, so any extra precision it
            // carries is dropped here.
            val vehicleAngle = trajectoryData.vehicleAngleInRad.toFloat().radiansToDegrees()

            // lastMove stays null when the core has none; the direction is passed along so the
            // last-move model can use it.
            val lastMove = trajectoryData.lastMove?.let {
                LastMoveDataUI.fromLastMove(
                    it,
                    trajectoryData.direction,
                )
            }

            val vertices = trajectoryData.trajectoryVertices()

            // Both borders are mapped with the same 1.0f argument; an empty core border gives an
            // empty list, so these fields are never null when built here.
            val trajectoryLeftBorder = trajectoryData.trajectoryBorder.left.map {
                it.toFloat3(1.0f)
            }

            val trajectoryRightBorder = trajectoryData.trajectoryBorder.right.map {
                it.toFloat3(1.0f)
            }

            val trajectoryDirectionStatus = trajectoryData.direction

            val shouldShowBackgroundGrid =
                trajectoryData.shouldShowBackgroundGrid

            return TrajectoryDataUI(
                rearAxisVehiclePosition = rearAxisPosition,
                centerVehiclePosition = centerPosition,
                vehicleAngle = vehicleAngle,
                lastMove = lastMove,
                vertices = vertices,
                trajectoryLeftBorder = trajectoryLeftBorder,
                trajectoryRightBorder = trajectoryRightBorder,
                trajectoryDirectionStatus = trajectoryDirectionStatus,
                shouldShowBackgroundGrid = shouldShowBackgroundGrid,
            )
        }

    }
}
