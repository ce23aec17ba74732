/*
 * Function object that maps a capability identifier to the vehicle's matching capability, or null
 * when the vehicle has none.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

/**
 * Looks up a capability of the vehicle by its identifier.
 */
internal class VehicleCapabilityLookup(
    private val vehicle: Vehicle
) : (Capability.Identifier) -> Capability? {

    override fun invoke(identifier: Capability.Identifier): Capability? {
        return vehicle.getCapability(identifier)
    }
}
