/*
 * Holds the maneuver-status converter as a member extension of an object, so it only resolves
 * where MLBConversion is in scope, for example inside with(MLBConversion).
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.mlb.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.mlb.ParkingManeuverStatusMLB

object MLBConversion {
    fun ParkingManeuverStatusMLB.toParkingManeuverStatus(): ParkingManeuverStatus {
        return when (this) {
            ParkingManeuverStatusMLB.INIT -> ParkingManeuverStatus.INIT

            // These names differ, unlike the same-name mappings elsewhere: PARKING becomes
            // PARKING_IN and PULLOUT becomes PARKING_OUT.
            ParkingManeuverStatusMLB.PARKING -> ParkingManeuverStatus.PARKING_IN

            ParkingManeuverStatusMLB.PULLOUT -> ParkingManeuverStatus.PARKING_OUT
        }
    }
}
