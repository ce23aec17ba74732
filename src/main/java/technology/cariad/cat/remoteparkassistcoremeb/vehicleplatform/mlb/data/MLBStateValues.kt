/*
 * MLBStateValues is an immutable snapshot of the MLB vehicle's parking state, built from the
 * messages received in one MessageReceivedInput. fromInput reads the high-priority status message,
 * the normal-priority maneuver info, the vehicle data response, the trajectory info and the PiloPa
 * version, and maps them into thirteen fields. getInitial returns one shared baseline with every
 * status at its INIT or neutral value. toInterruptionError merges the stored stopping reason,
 * obstacle, key and connection values with flags supplied by the caller into one
 * InterruptionError. equals and hashCode compare values across all thirteen fields, so two
 * snapshots with the same content count as equal.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.PiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ObstacleInterruption
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.core.statemachine.state.MessageReceivedInput
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.GearStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.KeyStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ObstacleStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingReversibleStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.StoppingReasonStatusExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.trajectory.MLBVehicleTrajectory
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getHighPrioMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getNormalPrioManeuverInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getPiloPaVersion
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getTrajectoryInfoMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.getVehicleDataResponseMessage
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.isKeyLeavingOrInvalid
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toObstacleStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toParkingSideStatus
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toScenarioSelectionOption
import technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util.toStoppingReason

/**
 * vehicleTrajectory is the only nullable field. Every other value is always present, either from a
 * decoded message or from the INIT defaults in the initial instance.
 */
class MLBStateValues(
    val stoppingReasonStatus: StoppingReasonStatusExtendedMLB,
    val obstacleStatus: ObstacleStatusMLB,
    val functionStatus: FunctionStatusMLB,
    val gearState: GearStatusMLB,
    val keyStatus: KeyStatusMLB,
    val isUndoPossible: Boolean,
    val isBadConnectionQuality: Boolean,
    val parkingManeuverStatus: ParkingManeuverStatusMLB,
    val isElectricalVehicle: Boolean,
    val vehicleTrajectory: MLBVehicleTrajectory?,
    val isUndoActionSupported: Boolean,
    val parkingSideStatus: ParkingSideStatus,
    val currentScenario: ScenarioSelectionOption
) : StateValues {

    /**
     * Holds the single shared initial snapshot and the factory that derives snapshots from
     * received input.
     */
    companion object {
        /**
         * This is created once, and every getInitial call returns this same object. All booleans
         * are false here, so undo is reported as neither possible nor supported until a real input
         * has been mapped.
         */
        private val initial: MLBStateValues =
            MLBStateValues(
                StoppingReasonStatusExtendedMLB.NO_REASON,
                ObstacleStatusMLB.NOT_DETECTED,
                FunctionStatusMLB.INIT,
                GearStatusMLB.INIT,
                KeyStatusMLB.INIT,
                false,
                false,
                ParkingManeuverStatusMLB.INIT,
                false,
                null,
                false,
                ParkingSideStatus.INIT,
                ScenarioSelectionOption.INIT
            )

        fun getInitial(): MLBStateValues = initial

        /**
         * Each field is read straight from its decoded message. getHighPrioMessage is called once
         * per field instead of being cached, so the status fields all come from whatever that
         * accessor returns for the same input.
         */
        fun fromInput(input: MessageReceivedInput): MLBStateValues {
            val keyStatus = input.getHighPrioMessage().keyStatus
            val gearStatus = input.getHighPrioMessage().gearStatus
            val functionStatus = input.getHighPrioMessage().functionStatus
            val obstacleStatus = input.getHighPrioMessage().obstacleStatus
            val stoppingReasonStatus = input.getHighPrioMessage().stoppingReasonStatusExtended
            // Only the REVERSIBLE value counts as undo possible; every other
            // parkingReversibleStatus value gives false.
            val isUndoPossible =
                input.getNormalPrioManeuverInfoMessage().parkingReversibleStatus == ParkingReversibleStatusMLB.REVERSIBLE
            // Bad connection quality has no signal of its own. It is true exactly when
            // functionStatus is ABORTED_RESUMING_POSSIBLE, so these two fields always agree in
            // snapshots built here.
            val isBadConnectionQuality =
                input.getHighPrioMessage().functionStatus == FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE
            val parkingManeuverStatus =
                input.getNormalPrioManeuverInfoMessage().parkingManeuverStatus
            val isElectricalVehicle = input.getVehicleDataResponseMessage().isElectricalVehicle
            // The trajectory may be absent, which is why this field is nullable and is
            // null-handled in hashCode.
            val vehicleTrajectory = MLBVehicleTrajectory.fromMessage(input.getTrajectoryInfoMessage())
            // Undo support depends only on the PiloPa version. For example, an input reporting
            // V1_1 gives false, and any version outside the two listed below gives true.
            val isUndoActionSupported = isUndoSupportedByVersion(input.getPiloPaVersion())
            val parkingSideStatus = input.getNormalPrioManeuverInfoMessage()
                .parkingSideStatus.toParkingSideStatus()
            val currentScenario = input.toScenarioSelectionOption()

            return MLBStateValues(
                stoppingReasonStatus,
                obstacleStatus,
                functionStatus,
                gearStatus,
                keyStatus,
                isUndoPossible,
                isBadConnectionQuality,
                parkingManeuverStatus,
                isElectricalVehicle,
                vehicleTrajectory,
                isUndoActionSupported,
                parkingSideStatus,
                currentScenario
            )
        }

        /**
         * The feature is only supported by PiloPa versions above V1_1.
         */
        fun isUndoSupportedByVersion(piloPaVersion: PiloPaVersion): Boolean {
            // This is an exclusion set rather than a list of allowed versions, so any PiloPa
            // version other than V1_0 and V1_1 is treated as supporting undo.
            return !setOf(
                PiloPaVersion.MLB.V1_0,
                PiloPaVersion.MLB.V1_1,
            ).contains(piloPaVersion)
        }
    }

    /**
     * Caller flags are combined with state held in this snapshot. The stopping reason, obstacle
     * status, key status and connection quality come from the fields, and the rest are passed
     * through unchanged, including the nullable ones.
     */
    override fun toInterruptionError(
        isUndoingNotPossibleInterruption: Boolean,
        isScenarioSelectionFailed: Boolean?,
        isMultiTouchDetected: Boolean,
        holdKeyInterruption: Boolean,
        driveActivationThresholdNotReached: Boolean?
    ): InterruptionError? {

        val stoppingReason = stoppingReasonStatus.toStoppingReason()
        // The obstacle status is mapped together with gearState, so the same obstacle value can
        // produce different results depending on the gear. The second argument is always null
        // here.
        val obstacleInterruption =
            ObstacleInterruption(this.obstacleStatus.toObstacleStatus(gearState), null)
        // If holdKeyInterruption is true, it forces a key interruption whatever the key status is.
        // Otherwise the key status alone decides, through isKeyLeavingOrInvalid.
        val keyInterruption = if (holdKeyInterruption) true else keyStatus.isKeyLeavingOrInvalid()

        // isBadConnectionQuality is the stored, derived flag, so an ABORTED_RESUMING_POSSIBLE
        // function status always reaches the error as a connection interruption.
        return InterruptionError.create(
            stoppingReason,
            obstacleInterruption,
            keyInterruption,
            isMultiTouchDetected,
            isBadConnectionQuality,
            isUndoingNotPossibleInterruption,
            isScenarioSelectionFailed,
            driveActivationThresholdNotReached
        )
    }

    /**
     * This compares values over all thirteen fields, after a shortcut for the same instance. Any
     * field that differs makes two snapshots unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MLBStateValues) return false

        if (stoppingReasonStatus != other.stoppingReasonStatus) return false
        if (obstacleStatus != other.obstacleStatus) return false
        if (functionStatus != other.functionStatus) return false
        if (gearState != other.gearState) return false
        if (keyStatus != other.keyStatus) return false
        if (isUndoPossible != other.isUndoPossible) return false
        if (isBadConnectionQuality != other.isBadConnectionQuality) return false
        if (parkingManeuverStatus != other.parkingManeuverStatus) return false
        if (isElectricalVehicle != other.isElectricalVehicle) return false
        // Trajectories are compared through their own equals. Two null trajectories count as
        // equal.
        if (vehicleTrajectory != other.vehicleTrajectory) return false
        if (isUndoActionSupported != other.isUndoActionSupported) return false
        if (parkingSideStatus != other.parkingSideStatus) return false
        if (currentScenario != other.currentScenario) return false
        return true
    }

    /**
     * The hash is built from the same fields, in the same order, as equals, with the usual
     * multiplier of 31, so equal snapshots always hash the same. A null trajectory contributes 0.
     */
    override fun hashCode(): Int {
        var result = stoppingReasonStatus.hashCode()
        result = 31 * result + obstacleStatus.hashCode()
        result = 31 * result + functionStatus.hashCode()
        result = 31 * result + gearState.hashCode()
        result = 31 * result + keyStatus.hashCode()
        result = 31 * result + isUndoPossible.hashCode()
        result = 31 * result + isBadConnectionQuality.hashCode()
        result = 31 * result + parkingManeuverStatus.hashCode()
        result = 31 * result + isElectricalVehicle.hashCode()
        result = 31 * result + (vehicleTrajectory?.hashCode() ?: 0)
        result = 31 * result + isUndoActionSupported.hashCode()
        result = 31 * result + parkingSideStatus.hashCode()
        result = 31 * result + currentScenario.hashCode()
        return result
    }

    /**
     * Every field is listed by name, in constructor order.
     */
    override fun toString(): String {
        return "MLBStateValues(" +
                "stoppingReasonStatus=$stoppingReasonStatus, " +
                "obstacleStatus=$obstacleStatus, " +
                "functionStatus=$functionStatus, " +
                "gearState=$gearState, " +
                "keyStatus=$keyStatus, " +
                "isUndoPossible=$isUndoPossible, " +
                "isBadConnectionQuality=$isBadConnectionQuality, " +
                "parkingManeuverStatus=$parkingManeuverStatus, " +
                "isElectricalVehicle=$isElectricalVehicle, " +
                "vehicleTrajectory=$vehicleTrajectory, " +
                "isUndoActionSupported=$isUndoActionSupported, " +
                "parkingSideStatus=$parkingSideStatus, " +
                "currentScenario=$currentScenario" +
                ")"
    }
}
