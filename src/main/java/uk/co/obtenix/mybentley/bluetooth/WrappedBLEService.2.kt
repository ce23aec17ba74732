/*
 * Extension checks that decide whether a Vehicle's RPA service is usable: both need the vehicle to
 * support online pairing and the RPA service to report available, and a missing services block,
 * service or flag counts as unavailable.
 */
package uk.co.obtenix.mybentley.bluetooth

import uk.co.obtenix.mybentley.vehicle.getService
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.supportsOnlinePairing

// Requires online pairing (capability or support) and an available RPA service.
fun Vehicle.hasActiveRpaService(): Boolean {
    val hasOnlinePairing = hasOnlinePairingCapability() || supportsOnlinePairing()
    return if (!hasOnlinePairing){
        false
    } else {
        return this.services?.rpaService?.isAvailable ?: false
    }
}

// Requires the online pairing capability and an available RPA service.
fun Vehicle.isRpaServiceActive(): Boolean {
    return if (this.hasOnlinePairingCapability()) {
        val hasRpaService = services?.rpaService?.isAvailable

        // A null flag and a false flag both give false.
        if (hasRpaService == null || !hasRpaService) {
            false
        } else {
            true
        }
    } else {
        false
    }
}

/**
 * True when the vehicle has the service whose id is
 * OnlineVehiclePairingManager.onlinePairingServiceId; both checks above use it.
 */
fun Vehicle.hasOnlinePairingCapability(): Boolean =
        getService(OnlineVehiclePairingManager.onlinePairingServiceId) != null
