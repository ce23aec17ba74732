/*
 * Holds, as one immutable data class, the latest state received from the car: parking function
 * availability, three car-to-phone messages, the vehicle data response and an optional internal
 * timeout. Every field has a default, so MEBCarData() starts with the function NOT_AVAILABLE and
 * no timeout, and updates go through copy().
 */
package technology.cariad.cat.remoteparkassistcoremeb.vehicleplatform.meb.data

import technology.cariad.cat.remoteparkassistcoremeb.core.common.data.InternalTimeout
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PHighPrioMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioManeuverInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PNormalPrioVehicleInfoMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.C2PVehicleDataResponseMessageMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.FunctionAvailabilityStatusMEB
import technology.cariad.cat.remoteparkassistcoremeb.messages.meb.ParkingManeuverActiveStatusMEB

/**
 * This class holds all data received from Car.
 */
internal data class MEBCarData(
    val parkingFunctionStatus: FunctionAvailabilityStatusMEB = FunctionAvailabilityStatusMEB.NOT_AVAILABLE,
    val highPrioMessage: C2PHighPrioMessageMEB = C2PHighPrioMessageMEB(),
    val normalPrioManeuverInfoMessage: C2PNormalPrioManeuverInfoMessageMEB = C2PNormalPrioManeuverInfoMessageMEB(),
    val normalPrioVehicleInfoMessage: C2PNormalPrioVehicleInfoMessageMEB = C2PNormalPrioVehicleInfoMessageMEB(),
    val vehicleDataResponseMessage: C2PVehicleDataResponseMessageMEB = C2PVehicleDataResponseMessageMEB(),
    val internalTimeout: InternalTimeout? = null
) {
    /**
     * Read from the maneuver message once, at construction. Because it is declared in the body, it
     * is left out of equals, hashCode and toString, but copy() still recomputes it.
     */
    val parkingManeuverActiveStatus: ParkingManeuverActiveStatusMEB =
        normalPrioManeuverInfoMessage.parkingManeuverActiveStatus
}
