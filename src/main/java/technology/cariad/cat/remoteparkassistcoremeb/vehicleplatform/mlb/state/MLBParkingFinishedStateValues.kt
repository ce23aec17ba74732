/*
 * Bundles the MLB vehicle readings that matter once parking has finished into one immutable value.
 * fromMessages turns an optional high-priority message (engine, handbrake) and an optional
 * normal-priority maneuver info message (windows, doors, lock) into nullable flags. It adds the
 * maneuver status and target-reached flag that the caller passes in. The interruption error comes
 * from the shared StateValues logic.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.FinishStateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.StateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.error.InterruptionError
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PHighPrioMessageExtendedMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.C2PNormalPrioManeuverInfoMessageMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.EngineStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.HandbrakeStatusMLB

/**
 * Data model for all values retrieved from vehicle status messages MLB during parking finished state necessary to decide where to switch to.
 *
 * Each new MLB specific value has to be added here manually.
 */
data class MLBParkingFinishedStateValues(
    override val parkingManeuverStatus: ParkingManeuverStatus,
    override val isTargetPositionReached : Boolean,
    // HIGH PRIO MESSAGE
    override val isEngineTurnedOff : Boolean?,
    override val isHandbrakeActive: Boolean?,
    // NORMAL PRIO MANEUVER INFO MESSAGE
    override val isHavingOpenWindows: Boolean?,
    override val isHavingUnlockedDoors: Boolean?,
    override val isHavingOpenDoorsOrFlaps: Boolean?
) : FinishStateValues {

    /**
     * All five arguments go unchanged to the StateValues implementation chosen by the qualified
     * super call, so this class adds no MLB-specific interruption mapping.
     */
    override fun toInterruptionError(
        isInterrupted: Boolean,
        interruptionStatus: Boolean?,
        isAutoEngaged: Boolean,
        isDriverPresent: Boolean,
        isStopped: Boolean?
    ): InterruptionError? {
        return super<FinishStateValues>.toInterruptionError(
            isInterrupted,
            interruptionStatus,
            isAutoEngaged,
            isDriverPresent,
            isStopped
        )
    }

    companion object {
        /**
         * Starting value: status INIT, target not reached, and every message-derived flag null,
         * the same nulls fromMessages yields when both messages are missing.
         */
        val initial = MLBParkingFinishedStateValues(
            ParkingManeuverStatus.INIT,
            false,
            null,
            null,
            null,
            null,
            null
        )
        /**
         * Builder function [MLBParkingFinishedStateValues] where each vehicle state value is retrieved
         * from corresponding signal/message. Each new MLB specific value or signal has to be added here manually.
         * A value stays null when its source message is missing.
         */
        fun fromMessages(
            highPrioMessageExtMLB: C2PHighPrioMessageExtendedMLB?,
            normalPrioManeuverInfoMessageMLB: C2PNormalPrioManeuverInfoMessageMLB?,
            activeParkingManeuver: ParkingManeuverStatus,
            isTargetPositionReached : Boolean,

        ) : MLBParkingFinishedStateValues {
            // Only NOT_RUNNING counts as off, so any other engine status gives false, while a
            // missing high-priority message gives null rather than false.
            val isEngineTurnedOff = highPrioMessageExtMLB?.let { it.engineStatus == EngineStatusMLB.NOT_RUNNING }
            // Copied as-is from the message, so it is null whenever the maneuver info message is
            // missing.
            val isHavingOpenDoorsOrFlaps = normalPrioManeuverInfoMessageMLB?.hasOpenDoors
            // Inverted from the lock flag: a locked vehicle gives false and an unlocked one true.
            val isHavingUnlockedDoors = normalPrioManeuverInfoMessageMLB?.let { !it.isVehicleLocked }
            // Only PARKING_ACTIVE counts as engaged; every other handbrake status gives false.
            val isHandbrakeActive = highPrioMessageExtMLB?.let { it.handbrakeStatus == HandbrakeStatusMLB.PARKING_ACTIVE }
            val isHavingOpenWindows = normalPrioManeuverInfoMessageMLB?.hasOpenWindows

            // The five nullable Booleans share one type, so passing them by name keeps two of them
            // from being swapped silently.
            return MLBParkingFinishedStateValues(
                activeParkingManeuver,
                isTargetPositionReached,
                isEngineTurnedOff = isEngineTurnedOff,
                isHandbrakeActive = isHandbrakeActive,
                isHavingOpenWindows = isHavingOpenWindows,
                isHavingUnlockedDoors = isHavingUnlockedDoors,
                isHavingOpenDoorsOrFlaps = isHavingOpenDoorsOrFlaps
            )
        }
    }
}
