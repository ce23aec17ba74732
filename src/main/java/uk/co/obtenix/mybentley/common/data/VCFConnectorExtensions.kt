/*
 * Reads a vehicle's capabilities and returns null when its capability list is absent.
 * findCapability also returns null in that case, or when getCapability finds nothing.
 */
package uk.co.obtenix.mybentley.common.data

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.VehicleCapabilities
import uk.co.obtenix.mybentley.vehicle.Vehicle

fun Vehicle.findCapability(identifier: Capability.Identifier): Capability<Capability.Identifier>? {
    return getVehicleCapabilities()?.getCapability(identifier)
}

fun Vehicle.getVehicleCapabilities(): VehicleCapabilities? {
    val caps = capabilities.capabilities

    return if (caps != null) {
        caps.vehicleCapabilities
    } else {
        null
    }
}
