/*
 * Decides whether a reported PPE function status is allowed for the current maneuver, using a
 * fixed set of active statuses held in the companion object.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.ppe.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.ppe.FunctionStatusPPE

internal abstract class PPEMDKHelper {
    companion object {
        /**
         * setOf keeps insertion order, and the drop(1) below relies on that to remove STARTING_UP.
         */
        private val activeFunctionStatuses = setOf(
            FunctionStatusPPE.STARTING_UP,
            FunctionStatusPPE.ENGINE_READY_TO_START,
            FunctionStatusPPE.READY_TO_START,
            FunctionStatusPPE.IN_PROGRESS,
            FunctionStatusPPE.PAUSED,
            FunctionStatusPPE.ABORTED_RESUMING_POSSIBLE,
            FunctionStatusPPE.CUSTOM_DRIVE,
            FunctionStatusPPE.ENGINE_START_REQUESTED
        )

        // The active statuses without the first one (STARTING_UP).
        private val droppedFunctionStatuses = activeFunctionStatuses.drop(1).toSet()

        /**
         * Parking in accepts any active status. Parking out also requires
         * isEngineStartThresholdReached and rejects STARTING_UP, so STARTING_UP while parking out
         * gives false. Every other maneuver status, such as INIT or trained parking, gives false.
         */
        fun isFunctionStatusAllowed(
            functionStatus: FunctionStatusPPE,
            parkingManeuverStatus: ParkingManeuverStatus,
            isEngineStartThresholdReached: Boolean
        ): Boolean {
            return when (parkingManeuverStatus) {
                ParkingManeuverStatus.PARKING_IN -> activeFunctionStatuses.contains(functionStatus)
                ParkingManeuverStatus.PARKING_OUT -> droppedFunctionStatuses.contains(functionStatus) && isEngineStartThresholdReached
                else -> false
            }
        }
    }
}
