/*
 * Turns core last-move data into values ready for drawing: a float position, an arrow angle in
 * degrees and a float width. The arrow direction depends on whether the trajectory runs forward or
 * not.
 */
package technology.cariad.cat.remoteparkassist.plugin

import dev.romainguy.kotlin.math.Float3
import kotlin.math.PI
import technology.cariad.cat.remoteparkassist.plugin.util.radiansToDegrees
import technology.cariad.cat.remoteparkassist.plugin.util.toFloat3
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.LastMoveData

data class LastMoveDataUI(
    val position: Float3,
    val angle: Float,
    val trajectoryDirectionStatus: TrajectoryDirectionStatus,
    val width: Float
) {
    companion object {
        fun fromLastMove(
            lastMove: LastMoveData,
            trajectoryDirectionStatus: TrajectoryDirectionStatus
        ): LastMoveDataUI? {
            // Returns null when the last move has no centre position, so no arrow is drawn.
            return lastMove.centerPosition?.let { positionAndAngle ->
                val position = positionAndAngle.vector.toFloat3()
                var angle = positionAndAngle.angle.toFloat().radiansToDegrees()

                // The arrow angle offset depends on the direction of the trajectory
                val arrowAngleOffset = if(trajectoryDirectionStatus == TrajectoryDirectionStatus.FORWARD) {
                    (-PI / 2)
                } else {
                    (PI / 2)
                }

                // The quarter turn is added after the heading is converted, so a heading of 0 rad
                // gives -90° when the trajectory is FORWARD and +90° for any other status.
                angle += arrowAngleOffset.toFloat().radiansToDegrees()

                LastMoveDataUI(position, angle, trajectoryDirectionStatus, lastMove.width.toFloat())
            }
        }
    }
}
