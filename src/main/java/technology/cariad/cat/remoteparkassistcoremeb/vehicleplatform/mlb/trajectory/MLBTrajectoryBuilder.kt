/*
 * Turns each incoming trajectory message into display-ready TrajectoryData. updateTrajectory
 * clears the previous result and asks the message filter whether to accept the message and whether
 * it keeps the same start point. Accepted messages go to the calculator, either as an update of
 * the current trajectory or as a full recalculation. Rejected messages yield an initial trajectory
 * placed at the reported vehicle position. wasUndoing carries the undo state across calls, so a
 * pause that follows an undo still starts a new baseline.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TrajectoryConfig
import technology.cariad.cat.remoteparkassistcoremeb.core.common.status.DriveMovementStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryCalculator
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryCalculatorInterface
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.TrajectoryData
import technology.cariad.cat.remoteparkassistcoremeb.core.common.trajectory.VehiclePositionImpl

class MLBTrajectoryBuilder(
    private val trajectoryConfig: TrajectoryConfig,
    private val trajectoryCalculator: TrajectoryCalculatorInterface<MLBVehicleTrajectory> = MLBVehicleTrajectoryCalculator(trajectoryConfig),
) {
    private val messageFilter = MLBVehicleTrajectoryMessageFilter()

    var trajectory: TrajectoryData? = null
        private set

    private var wasUndoing = false

    fun updateTrajectory(
        newTrajectoryMessage: MLBVehicleTrajectory,
        driveMovementStatus: DriveMovementStatus,
        isParkingSideStraight: Boolean,
    ) {
        // Cleared first, so trajectory stays null until the new result is assigned at the end.
        trajectory = null
        val (shouldAcceptMessage, hasTheSameStartPoint) = messageFilter.filterTrajectory(
            newTrajectoryMessage,
            isParkingSideStraight,
            driveMovementStatus == DriveMovementStatus.UNDOING,
        )
        val engineTrajectory: TrajectoryData? = if (shouldAcceptMessage) {
            // A new baseline is needed while undoing, and also while paused if the last full
            // calculation happened during an undo.
            val shouldCreateNewBaseline = (
                driveMovementStatus == DriveMovementStatus.UNDOING ||
                    driveMovementStatus == DriveMovementStatus.PAUSE_PARKING && wasUndoing
                )

            // Under a new baseline the message is never treated as the last move, even if the
            // vehicle flagged it.
            val modifiedTrajectory = newTrajectoryMessage.copy(
                isLastMove = newTrajectoryMessage.isLastMove && !shouldCreateNewBaseline,
            )

            if (hasTheSameStartPoint) {
                trajectoryCalculator.calculateTrajectoryUpdate(modifiedTrajectory)
            } else {
                // wasUndoing changes only on a full recalculation; updates with the same start
                // point keep the earlier value.
                wasUndoing = driveMovementStatus == DriveMovementStatus.UNDOING
                trajectoryCalculator.calculateTrajectory(modifiedTrajectory)
            }
        } else {
            val vehiclePosition = VehiclePositionImpl(
                rearAxisCenterPoint = newTrajectoryMessage.vehiclePosition.vector,
                angle = newTrajectoryMessage.vehiclePosition.angle,
                vehicleDimensions = trajectoryConfig.vehicleDimensions,
            )
            TrajectoryCalculator.buildTrajectoryData(newTrajectoryMessage, vehiclePosition)
        }

        // A null result stays null; otherwise the background grid flag is always forced on.
        trajectory = engineTrajectory?.copy(shouldShowBackgroundGrid = true)
    }

    companion object {
        val defaultTrajectory = TrajectoryData.EMPTY.copy(shouldShowBackgroundGrid = true)
    }
}
