/*
 * Sets out the contract for a planned path: its points, start pose, closed flag and direction
 * status, plus two derived defaults. isParking follows directionStatus. isStraight holds only for
 * at most one point, or for exactly two points close to each other.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.TrajectoryDirectionStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.Vector2D
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.isCloseTo

interface VehicleTrajectory {
    /**
     * Trajectory points
     */
    val points: List<Vector2D>

    /**
     * Start point of the trajectory with its angle
     */
    val startPoint: PointWithAngle

    /**
     * Whether the trajectory is closed
     */
    val isClosed: Boolean

    /**
     * Whether the direction status is [TrajectoryDirectionStatus.PARKING]
     */
    val isParking: Boolean
        get() = directionStatus == TrajectoryDirectionStatus.PARKING

    /**
     * Direction status of the trajectory
     */
    val directionStatus: TrajectoryDirectionStatus

    /**
     * When size is 2, isStraight reads points[0] and points[1], so points must then hold at least
     * two entries.
     */
    val size: Int

    /**
     * true if the trajectory has at most one point,
     * or two points that are close to each other
     */
    val isStraight: Boolean
        get() = (size <= 1) || (size == 2 && (points[0]).isCloseTo(points[1]))
}
