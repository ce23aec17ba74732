/*
 * Holds one immutable snapshot of MEB vehicle signals that the state machine reads as StateValues,
 * and turns that snapshot into an InterruptionError. fromMessageReceivedInput fills every field
 * from a received input through extension properties. Most values come from the high-priority
 * message; undo and maneuver status come from the normal-priority maneuver info, and the vehicle
 * type comes from the vehicle data response. getDefault hands out one shared starting snapshot,
 * and toInterruptionError combines the stored status fields with flags the caller passes in.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleInterruption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.GearStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.KeyStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ObstacleStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.StoppingReasonStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.isKeyNotInRange
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.highPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.normalPrioManeuverInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.toStoppingReason
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util.vehicleDataResponseMessage

data class MEBStateValues(
    val stoppingReasonStatus: StoppingReasonStatusMEB,
    val obstacleStatus: ObstacleStatusMEB,
    val gearStatus: GearStatusMEB,
    val keyStatus: KeyStatusMEB,
    val isUndoPossible: Boolean,
    val isTargetPositionReached: Boolean,
    val parkingManeuverActiveStatus: ParkingManeuverActiveStatusMEB,
    val isElectricalVehicle: Boolean,
    val currentScenario: ScenarioSelectionOption
): StateValues {
    companion object {
        /**
         * Starting snapshot with every enum at its INIT or no-error value and all flags false; it
         * is built once and handed out by getDefault.
         */
        private val DEFAULT = MEBStateValues(
            StoppingReasonStatusMEB.NO_ERROR,
            ObstacleStatusMEB.NON_DETECTED,
            GearStatusMEB.INIT,
            KeyStatusMEB.INIT,
            false,
            false,
            ParkingManeuverActiveStatusMEB.INIT,
            false,
            ScenarioSelectionOption.INIT
        )

        /**
         * Never merges with an earlier snapshot or with DEFAULT: every field of the result
         * reflects this one input alone.
         */
        fun fromMessageReceivedInput(input: MessageReceivedInput): MEBStateValues {
            val stoppingReasonStatus: StoppingReasonStatusMEB = input.highPrioMessage().stoppingReasonStatus
            val obstacleStatus: ObstacleStatusMEB = input.highPrioMessage().obstacleStatus
            val gearStatus: GearStatusMEB = input.highPrioMessage().gearStatus
            val keyStatus: KeyStatusMEB = input.highPrioMessage().keyStatus
            val isUndoPossible = input.normalPrioManeuverInfoMessage().isParkingReversible
            // True only when the high-priority function status is CUSTOM_DRIVE; every other
            // function status gives false.
            val isTargetPositionReached = input.highPrioMessage().functionStatus == FunctionStatusMEB.CUSTOM_DRIVE
            val parkingManeuverActiveStatus = input.normalPrioManeuverInfoMessage().parkingManeuverActiveStatus
            val isElectricalVehicle = input.vehicleDataResponseMessage().isElectricalVehicle
            val currentScenario = input.toScenarioSelectionOption()

            return MEBStateValues(
                stoppingReasonStatus,
                obstacleStatus,
                gearStatus,
                keyStatus,
                isUndoPossible,
                isTargetPositionReached,
                parkingManeuverActiveStatus,
                isElectricalVehicle,
                currentScenario
            )
        }

        /**
         * Returns the same DEFAULT instance on every call, which works because all fields are
         * read-only vals.
         */
        fun getDefault(): MEBStateValues {
            return DEFAULT
        }
    }

    /**
     * The stopping reason and the obstacle status come from the stored fields, and the obstacle
     * status is converted together with the gear status and passed with null as the second
     * ObstacleInterruption argument. The multi-touch, undo, scenario-selection and drive-threshold
     * flags are forwarded from the caller unchanged, and the unnamed false fills the fifth
     * parameter of fromInterruptions by its position.
     */
    override fun toInterruptionError(
        isUndoingNotPossibleInterruption: Boolean,
        isScenarioSelectionFailed: Boolean?,
        isMultiTouchDetected: Boolean,
        holdKeyInterruption: Boolean,
        driveActivationThresholdNotReached: Boolean?
    ): InterruptionError? =
        InterruptionError.create(
            stoppingReason = stoppingReasonStatus.toStoppingReason(),
            obstacleInterruption = ObstacleInterruption(
                obstacleStatus.toObstacleStatus(gearStatus),
                null
            ),
            hasKeyInterruption = if(holdKeyInterruption) {
                // A held-key interruption forces the key-not-detected flag to true whatever the
                // key status says.
                true
            } else {
                // Otherwise the flag follows the stored key status; for example,
                // holdKeyInterruption false with a key out of range still yields true.
                keyStatus.isKeyNotInRange()
            },
            isMultiTouchDetected = isMultiTouchDetected,
            isBadConnectionQuality = false,
            isReverseNotPossibleAnymore = isUndoingNotPossibleInterruption,
            isScenarioSelectionFailed = isScenarioSelectionFailed,
            driveActivationThresholdNotReached = driveActivationThresholdNotReached
        )

}
