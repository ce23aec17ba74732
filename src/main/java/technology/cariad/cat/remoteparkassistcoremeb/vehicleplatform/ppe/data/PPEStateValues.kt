/*
 * Turns the parking-assist messages received from a vehicle into one immutable snapshot of state,
 * and maps that snapshot onto an interruption error. fromInput builds a snapshot from a
 * received-message input by reading its high-priority, maneuver, vehicle and trajectory messages.
 * INITIAL supplies the starting values to use before any message has arrived. toInterruptionError
 * then merges the stored statuses with interruption flags that the caller tracks outside this
 * snapshot.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.TPAManeuver
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleInterruption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.KeyStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleDetectedStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ObstacleStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.ParkingReversibleAvailabilityPPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.StoppingReasonStatusPPE
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory.PPEVehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.trajectory.toPPEVehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.hasBadConnection
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.highPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.availableTPAManeuvers
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioManeuverInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioTrajectoryInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioTrajectoryMetadataMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.normalPrioVehicleInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.isKeyStatusError
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toObstacleAreas
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util.toStoppingReason

/**
 * Each field is already decoded when the snapshot is built and nothing here changes it afterwards.
 * vehicleTrajectory is null whenever no trajectory info message was available.
 * availableTPAManeuvers is typed as a set of any element type.
 */
data class PPEStateValues(
    val stoppingReasonStatus: StoppingReasonStatusPPE,
    val obstacleStatus: ObstacleStatusPPE,
    val functionStatus: FunctionStatusPPE,
    val keyStatus: KeyStatusPPE,
    val isUndoPossible: Boolean,
    val isBadConnectionQuality: Boolean,
    val parkingManeuverStatus: ParkingManeuverStatus,
    val isElectricalVehicle: Boolean,
    val vehicleTrajectory: PPEVehicleTrajectory?,
    val availableTPAManeuvers: Set<TPAManeuver>,
    val currentScenario: ScenarioSelectionOption
) : StateValues {

    /**
     * The arguments to InterruptionError.create are passed by position, so reordering them here
     * changes what each flag means. Obstacle areas become null when the stored area is null.
     * holdKeyInterruption overrides the key status: when it is true, the key argument is true even
     * if keyStatus is INIT and would not count as an error. When it is false, the key argument is
     * whatever isKeyStatusError returns for the stored key status. The two nullable flags are
     * passed through unchanged, including null.
     */
    override fun toInterruptionError(
        isUndoingNotPossibleInterruption: Boolean,
        isScenarioSelectionFailed: Boolean?,
        isMultiTouchDetected: Boolean,
        holdKeyInterruption: Boolean,
        driveActivationThresholdNotReached: Boolean?
    ): InterruptionError? = InterruptionError.create(
        stoppingReasonStatus.toStoppingReason(),
        ObstacleInterruption(
            position = obstacleStatus.detectedStatus.toObstacleStatus(),
            inAreas = obstacleStatus.area?.toObstacleAreas()
        ),
        if (holdKeyInterruption) true else keyStatus.isKeyStatusError(),
        isMultiTouchDetected,
        isBadConnectionQuality,
        isUndoingNotPossibleInterruption,
        isScenarioSelectionFailed,
        driveActivationThresholdNotReached
    )

    /**
     * Gives two ways to obtain a snapshot: fixed starting values, or values decoded from a
     * received input.
     */
    companion object {
        // Represents the state before any message: no stopping reason, no obstacle with no area,
        // INIT statuses, every boolean false, no trajectory and an empty maneuver set.
        val INITIAL = PPEStateValues(
            stoppingReasonStatus = StoppingReasonStatusPPE.NO_REASON,
            obstacleStatus = ObstacleStatusPPE(
                ObstacleDetectedStatusPPE.NOT_DETECTED,
                area = null
            ),
            functionStatus = FunctionStatusPPE.INIT,
            keyStatus = KeyStatusPPE.INIT,
            isUndoPossible = false,
            isBadConnectionQuality = false,
            parkingManeuverStatus = ParkingManeuverStatus.INIT,
            isElectricalVehicle = false,
            vehicleTrajectory = null,
            availableTPAManeuvers = setOf(),
            currentScenario = ScenarioSelectionOption.INIT
        )

        // Each field is read directly from the input's messages, and normalPrioManeuverInfoMessage
        // and highPrioMessage are called again for every field that uses them. The obstacle status
        // takes its detected status from the maneuver message but its area from the high-priority
        // message. isUndoPossible is true only when reversible availability equals REVERSIBLE, so
        // any other value gives false. Because of the ?. call, the trajectory stays null when
        // there is no trajectory info message, and the metadata message is only read when
        // trajectory info is present.
        fun fromInput(input: MessageReceivedInput) = PPEStateValues(
            keyStatus = input.normalPrioManeuverInfoMessage().keyStatus,
            obstacleStatus = ObstacleStatusPPE(
                input.normalPrioManeuverInfoMessage().obstacleDetectedStatus,
                area = input.highPrioMessage().obstacleArea
            ),
            functionStatus = input.highPrioMessage().functionStatus,
            stoppingReasonStatus = input.highPrioMessage().stoppingReasonStatus,
            isUndoPossible = input.normalPrioManeuverInfoMessage()
                .parkingReversibleAvailability ==
                ParkingReversibleAvailabilityPPE.REVERSIBLE,
            isBadConnectionQuality = input.hasBadConnection(),
            parkingManeuverStatus = input.normalPrioManeuverInfoMessage()
                .parkingManeuverDirectionSideStatus.toParkingManeuverStatus(),
            isElectricalVehicle = input.normalPrioVehicleInfoMessage().isElectricalVehicle,
            vehicleTrajectory = input.normalPrioTrajectoryInfoMessage()?.toPPEVehicleTrajectory(
                normalPrioTrajectoryMetadataMessage = input.normalPrioTrajectoryMetadataMessage()
            ),
            availableTPAManeuvers = input.availableTPAManeuvers(),
            currentScenario = input.toScenarioSelectionOption()
        )
    }
}
