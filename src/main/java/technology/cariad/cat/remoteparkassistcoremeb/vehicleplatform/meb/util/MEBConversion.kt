/*
 * Holds the conversion of the MEB parking-maneuver status into the core ParkingManeuverStatus.
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.util

import technology.cariad.cat.remoteparkassistcoremeb.core.common.signal.ParkingManeuverStatus
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB

internal object MEBConversion {

    /**
     * As a member extension of the object, it can only be called with MEBConversion in scope,
     * either as a receiver or through an import of this member.
     */
    fun ParkingManeuverActiveStatusMEB.toParkingManeuverStatus(): ParkingManeuverStatus {
        return when (this) {
            ParkingManeuverActiveStatusMEB.INIT -> ParkingManeuverStatus.INIT
            ParkingManeuverActiveStatusMEB.PARKING_IN -> ParkingManeuverStatus.PARKING_IN
            ParkingManeuverActiveStatusMEB.PARKING_OUT -> ParkingManeuverStatus.PARKING_OUT
        }
    }
}
