/*
 * Keeps the latest TrajectoryData built from incoming PPE messages, and update is the only entry
 * point. Each call compares the message's transId with the last one recorded. A new id sends the
 * message through calculateTrajectory on the injected calculator, and a repeated id sends it
 * through calculateTrajectoryUpdate. Between transactions the builder carries lastOrigin, taken
 * from the previous result, and shifts non-TPA messages by it. Calls must therefore arrive in
 * message order.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryCalculatorInterface
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.PointWithAngle
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.calculations.plus

/**
 * Trajectory builder responsible for:
 * - keeping track of current trajectory
 * - calculating new trajectory when new message comes
 * - updating trajectory when new message comes
 *
 * A message with a transaction id other than the previous one starts a new trajectory, otherwise the
 * current trajectory is updated. When a new trajectory starts, the rear axis position and angle of the
 * previous trajectory become the origin by which the points of the following messages are transformed
 * (not for TPA maneuvers).
 *
 * @param trajectoryConfig trajectory configuration
 * @param trajectoryCalculator calculator class instance used for calculating updates based on received PPE trajectory message
 * */

class PPETrajectoryBuilder(
    val trajectoryConfig: TrajectoryConfig,
    private val trajectoryCalculator: TrajectoryCalculatorInterface<PPEVehicleTrajectory> = PPEVehicleTrajectoryCalculator(trajectoryConfig),
) {
    var trajectory: TrajectoryData? = null
        private set
    private var lastTransId: Int? = null
    private var lastOrigin: PointWithAngle? = null
    /**
     * Starts true and turns false the first time a transId differs from a recorded one. Nothing
     * sets it back, so later transactions never count as continuous.
     */
    private var continuous: Boolean = true

    /**
     * Shifts the start point and every trajectory point by origin using the imported plus
     * operator. Size, closed flag, direction and transId stay unchanged.
     */
    private fun PPEVehicleTrajectory.transformTrajectory(origin: PointWithAngle): PPEVehicleTrajectory {
        val newStartPoint = this.startPoint + origin
        val newTrajectoryPoints = this.trajectoryPointsInMetersWithAngles.map {
            it + origin
        }
        return PPEVehicleTrajectory(
            numberPoints = this.size,
            isLastMove = this.isClosed,
            drivingDirection = this.directionStatus,
            vehiclePosition = newStartPoint,
            transId = this.transId,
            trajectoryPointsInMetersWithAngles = newTrajectoryPoints,
        )
    }

    /**
     * Updates the trajectory when new message comes
     * @param newTrajectoryMessage new PPE trajectory message
     * @param isTPAManeuver whether current maneuver is TPA
     * */
    fun update(newTrajectoryMessage: PPEVehicleTrajectory, isTPAManeuver: Boolean) {
        val isNewTrajectory = lastTransId != newTrajectoryMessage.transId
        // stays true only as long as no other transaction has been received
        if (continuous && lastTransId != null) {
            continuous = !isNewTrajectory
        }

        // TPA maneuver in its first transaction shows the default trajectory
        if (isTPAManeuver && newTrajectoryMessage.transId == 1 && continuous) {
            // The early return records the id but leaves lastOrigin and the calculator untouched.
            // A later transaction therefore starts with defaultTrajectory as the previous result.
            trajectory = defaultTrajectory
            lastTransId = newTrajectoryMessage.transId
            return
        }

        if (isNewTrajectory) {
            // If no trajectory exists yet, the run block is skipped and lastOrigin keeps its
            // previous value, which is null before any result.
            val lastTrajectory = trajectory
            // lastOrigin is set to the rear axis position and angle of the previous trajectory
            lastTrajectory?.run {
                lastOrigin = PointWithAngle(rearAxisVehiclePosition, vehicleAngleInRad)
            }

            lastTransId = newTrajectoryMessage.transId
        }

        // TPA messages are used as received. Others are shifted only once an origin exists, so the
        // first transaction stays in its own coordinates.
        val transformed = if (!isTPAManeuver) {
            lastOrigin?.let {
                newTrajectoryMessage.transformTrajectory(it)
            } ?: newTrajectoryMessage
        } else {
            newTrajectoryMessage
        }

        val newTrajectory = if (isNewTrajectory) {
            trajectoryCalculator.calculateTrajectory(transformed)
        } else {
            trajectoryCalculator.calculateTrajectoryUpdate(transformed)
        }
        trajectory = newTrajectory

        // Every stored result therefore has shouldShowBackgroundGrid false, the same as
        // defaultTrajectory.
        trajectory = trajectory?.copy(
            shouldShowBackgroundGrid = false,
        )
    }

    companion object {
        val defaultTrajectory = TrajectoryData.EMPTY.copy(shouldShowBackgroundGrid = false)
    }
}
