/*
 * Function object for the climatisation that resolves a capability identifier through the vehicle,
 * yielding null when no capability matches.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

/**
 * Capability lookup of the vehicle used by the climatisation.
 */
internal class ClimatisationCapabilityLookup(
    private val vehicle: Vehicle
) : (Capability.Identifier) -> Capability? {

    override fun invoke(identifier: Capability.Identifier): Capability? {
        return vehicle.getCapability(identifier)
    }
}
