/*
 * Decides whether a parking maneuver may run, based on the vehicle's function status, the maneuver
 * direction and whether the engine start threshold is reached. The parking-out set is built by
 * dropping the first element of the parking-in set. It therefore depends on setOf keeping
 * insertion order, and on STARTING_UP staying first in that list.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util

import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB

internal abstract class MEBMDKHelper {

    internal companion object {
        private val parkingInFunctionStatuses = setOf(
            FunctionStatusMEB.STARTING_UP,
            FunctionStatusMEB.ENGINE_READY_TO_START,
            FunctionStatusMEB.READY_TO_START,
            FunctionStatusMEB.IN_PROGRESS,
            FunctionStatusMEB.PAUSED,
            FunctionStatusMEB.ABORTED_RESUMING_POSSIBLE,
            FunctionStatusMEB.CUSTOM_DRIVE
        )

        // Same as the parking-in statuses, without STARTING_UP.
        private val parkingOutFunctionStatuses = parkingInFunctionStatuses
            .drop(1).toSet()

        /**
         * For PARKING_IN, the status only has to be in the parking-in set. PARKING_OUT also
         * requires the threshold flag, and it rejects STARTING_UP: STARTING_UP with PARKING_OUT
         * gives false even when the threshold is reached. INIT, and any other maneuver status,
         * always gives false.
         */
        fun isParkingAllowed(
            functionStatus: FunctionStatusMEB,
            parkingManeuverStatus: ParkingManeuverActiveStatusMEB,
            isEngineStartThresholdReached: Boolean
        ): Boolean {
            return when (parkingManeuverStatus) {
                ParkingManeuverActiveStatusMEB.PARKING_IN -> {
                    parkingInFunctionStatuses.contains(functionStatus)
                }

                ParkingManeuverActiveStatusMEB.PARKING_OUT -> {
                    parkingOutFunctionStatuses.contains(functionStatus) &&
                            isEngineStartThresholdReached
                }

                else -> {
                    false
                }
            }
        }
    }
}
