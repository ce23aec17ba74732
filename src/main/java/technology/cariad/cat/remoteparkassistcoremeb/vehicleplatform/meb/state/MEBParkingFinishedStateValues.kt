/*
 * Builds the finished-parking state snapshot for the MEB platform from the latest high- and
 * normal-priority vehicle messages, plus a maneuver status and target-reached flag supplied by the
 * caller. fromMessages derives the door, lock and window checks from the vehicle info message and
 * the handbrake check from the gear status. getDefault returns one shared starting instance.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.state

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.FinishStateValues
import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioVehicleInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.GearStatusMEB

data class MEBParkingFinishedStateValues(
    override val parkingManeuverStatus: ParkingManeuverStatus,
    override val isTargetPositionReached: Boolean,
    override val isHavingOpenWindows: Boolean?,

    override val isEngineTurnedOff: Boolean?,

    override val isHandbrakeActive: Boolean?,
    override val isHavingUnlockedDoors: Boolean?,
    override val isHavingOpenDoorsOrFlaps: Boolean?,
) : FinishStateValues {
    companion object {
        /**
         * Null in every optional check means unknown. Every getDefault call returns this same
         * immutable instance.
         */
        private val EMPTY = MEBParkingFinishedStateValues(
            ParkingManeuverStatus.INIT,
            false,
            null,
            null,
            null,
            null,
            null,
        )

        fun getDefault() = EMPTY

        /**
         * A null vehicle info message leaves the window, lock and door checks null. A null
         * high-priority message still yields a handbrake value of false, because null never equals
         * P.
         */
        fun fromMessages(
            highPrioMessage: C2PHighPrioMessageMEB?,
            normalPrioVehicleInfoMessage: C2PNormalPrioVehicleInfoMessageMEB?,
            isTargetPositionReached: Boolean,
            activeParkingManeuver: ParkingManeuverStatus
        ) : MEBParkingFinishedStateValues {

            val isHavingInvalidDoorsOrFlaps =normalPrioVehicleInfoMessage?.hasOpenDoorsOrFlaps
            // Negates isVehicleLocked, so a locked vehicle gives false. A missing message gives
            // null rather than true.
            val isHavingUnlockedDoors = normalPrioVehicleInfoMessage?.let { !it.isVehicleLocked }

            // The handbrake is treated as active when the gear is in park
            val isHandbrakeActive = highPrioMessage?.gearStatus == GearStatusMEB.P

            val isHavingOpenWindows = normalPrioVehicleInfoMessage?.hasOpenWindows

            // isEngineTurnedOff is always null here because no message field feeds it.
            return MEBParkingFinishedStateValues(
                parkingManeuverStatus = activeParkingManeuver,
                isTargetPositionReached = isTargetPositionReached,
                isHavingOpenWindows = isHavingOpenWindows,
                isEngineTurnedOff = null,
                isHandbrakeActive = isHandbrakeActive,
                isHavingUnlockedDoors = isHavingUnlockedDoors,
                isHavingOpenDoorsOrFlaps = isHavingInvalidDoorsOrFlaps,
            )
        }

    }

}
