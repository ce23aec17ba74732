/*
 * Function object for the charging that resolves a capability identifier through the vehicle,
 * yielding null when no capability matches.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

/**
 * Capability lookup of the vehicle used by the charging.
 */
internal class ChargingCapabilityLookup(
    private val vehicle: Vehicle
) : (Capability.Identifier) -> Capability? {

    override fun invoke(identifier: Capability.Identifier): Capability? {
        return vehicle.getCapability(identifier)
    }
}
