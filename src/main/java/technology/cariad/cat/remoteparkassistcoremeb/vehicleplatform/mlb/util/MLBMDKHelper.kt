/*
 * Decides whether a reported MLB function status allows the current parking or pull-out maneuver,
 * using two fixed status sets held in the companion.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util

import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.FunctionStatusMLB
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB

abstract class MLBMDKHelper {
    companion object {
        /**
         * setOf keeps insertion order, and the pull-out set relies on that because it drops the
         * first element. Moving STARTING_UP elsewhere would remove a different status from
         * pull-out.
         */
        internal val parkingFunctionStatuses: Set<FunctionStatusMLB> = setOf(
            FunctionStatusMLB.STARTING_UP,
            FunctionStatusMLB.ENGINE_READY_TO_START,
            FunctionStatusMLB.READY_TO_START,
            FunctionStatusMLB.IN_PROGRESS,
            FunctionStatusMLB.PAUSED,
            FunctionStatusMLB.ABORTED_RESUMING_POSSIBLE,
            FunctionStatusMLB.CUSTOM_DRIVE,
        )

        // Same as the parking statuses, without the first one (STARTING_UP)
        internal val pulloutFunctionStatuses: Set<FunctionStatusMLB> =
            parkingFunctionStatuses.drop(1).toSet()

        /**
         * PARKING needs set membership only. PULLOUT also needs the engine-start flag, so
         * IN_PROGRESS with the flag false gives false, and STARTING_UP gives false for pull-out
         * whatever the flag. INIT gives false.
         */
        internal fun isFunctionAllowedForManeuver(
            functionStatus: FunctionStatusMLB,
            parkingManeuverStatus: ParkingManeuverStatusMLB,
            isEngineStartThresholdReached: Boolean,
        ): Boolean =
            when (parkingManeuverStatus) {
                ParkingManeuverStatusMLB.PARKING -> parkingFunctionStatuses.contains(functionStatus)
                ParkingManeuverStatusMLB.PULLOUT -> pulloutFunctionStatuses.contains(functionStatus) && isEngineStartThresholdReached

                else -> false
            }
    }
}
