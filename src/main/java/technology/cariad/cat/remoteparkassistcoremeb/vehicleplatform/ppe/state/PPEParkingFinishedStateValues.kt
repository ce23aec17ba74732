/*
 * Builds a snapshot of the vehicle's condition when a parking maneuver finishes, for the shared
 * FinishStateValues contract. fromMessages reads two optional normal-priority messages: the
 * maneuver info message supplies engine and handbrake state, and the vehicle info message supplies
 * doors, windows, locks, charger and sunroof. The caller passes the maneuver status and the
 * target-reached flag, which are copied through unchanged. DEFAULT is the state to use before any
 * message has been read.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.FinishStateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioManeuverInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.C2PNormalPrioVehicleInfoMessagePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.DriveReadinessRequestModePPE
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.HVLMStatusPPE

/**
 * The nullable interface fields use null for "not known yet". The extra fields are plain Booleans,
 * so a missing message makes them false.
 */
data class PPEParkingFinishedStateValues(
    override val isEngineTurnedOff: Boolean?,
    override val isHavingOpenDoorsOrFlaps: Boolean?,
    override val isHavingUnlockedDoors: Boolean?,
    override val isHandbrakeActive: Boolean?,
    override val isHavingOpenWindows: Boolean?,
    override val parkingManeuverStatus: ParkingManeuverStatus,
    override val isTargetPositionReached: Boolean,
    val isHavingDoorErrors: Boolean,
    val isCloseWindowsEnabled: Boolean,
    val isChargerUnlocking : Boolean,
    val isSunroofAvailable : Boolean,
    val isSafeLockActive: Boolean
) : FinishStateValues {
    companion object {
        /**
         * Every nullable field is null and every flag is false, with status INIT.
         */
        val DEFAULT = PPEParkingFinishedStateValues(
            isEngineTurnedOff = null,
            isHavingOpenDoorsOrFlaps = null,
            isHavingUnlockedDoors = null,
            isHandbrakeActive = null,
            isHavingOpenWindows = null,
            parkingManeuverStatus = ParkingManeuverStatus.INIT,
            isTargetPositionReached = false,
            isHavingDoorErrors = false,
            isCloseWindowsEnabled = false,
            isChargerUnlocking = false,
            isSunroofAvailable = false,
            isSafeLockActive = false
        )
        /**
         * Either message may be null, and each field is derived only from the message that carries
         * it.
         */
        fun fromMessages(
            normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessagePPE?,
            normalPrioVehicleInfoMessage: C2PNormalPrioVehicleInfoMessagePPE?,
            activeParkingManeuver: ParkingManeuverStatus,
            isTargetPositionReached: Boolean
        ): PPEParkingFinishedStateValues {
            // Never null: a missing message compares null with POWER_OFF and yields false, not
            // unknown.
            val engineTurnedOff =
                normalPrioManeuverInfoMessage?.driveReadinessRequestMode == DriveReadinessRequestModePPE.POWER_OFF
            val havingOpenDoorsOrFlaps = normalPrioVehicleInfoMessage?.hasOpenDoorsOrFlaps
            // Inverts the lock flag, so locked true gives unlocked false. A missing message gives
            // null rather than false.
            val havingUnlockedDoors = normalPrioVehicleInfoMessage?.let {
                it.isVehicleLocked.not()
            }
            val havingDoorErrors = normalPrioVehicleInfoMessage?.isHavingDoorsError ?: false
            // Null when the message is missing or when it has no standStillStatus.
            val handbrakeActive = normalPrioManeuverInfoMessage?.standStillStatus?.vmm_EPB
            val havingOpenWindows = normalPrioVehicleInfoMessage?.hasOpenWindows
            val closeWindowsEnabled = normalPrioVehicleInfoMessage?.isComfortClosingPossible ?: false
            val safeLockActive = normalPrioVehicleInfoMessage?.isSafeLockActive ?: false
            // An equality check like the engine flag, so it is false when the message is missing
            // or the status is anything other than ON.
            val chargerUnlocking = normalPrioVehicleInfoMessage?.acPlugUnlocking == HVLMStatusPPE.ON
            val sunroofAvailable = normalPrioVehicleInfoMessage?.isSunroofAvailable ?: false
            return PPEParkingFinishedStateValues(
                isEngineTurnedOff = engineTurnedOff,
                isHavingOpenDoorsOrFlaps = havingOpenDoorsOrFlaps,
                isHavingUnlockedDoors = havingUnlockedDoors,
                isHandbrakeActive = handbrakeActive,
                isHavingOpenWindows = havingOpenWindows,
                parkingManeuverStatus = activeParkingManeuver,
                isTargetPositionReached = isTargetPositionReached,
                isHavingDoorErrors = havingDoorErrors,
                isCloseWindowsEnabled = closeWindowsEnabled,
                isChargerUnlocking = chargerUnlocking,
                isSunroofAvailable = sunroofAvailable,
                isSafeLockActive = safeLockActive
            )
        }
    }
}
