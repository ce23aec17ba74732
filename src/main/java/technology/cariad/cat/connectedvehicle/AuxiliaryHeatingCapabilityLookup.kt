/*
 * Function object for the auxiliary heating that resolves a capability identifier through the
 * vehicle and yields null when no capability matches.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

/**
 * Capability lookup of the vehicle used by the auxiliary heating.
 */
internal class AuxiliaryHeatingCapabilityLookup(
    private val vehicle: Vehicle
) : (Capability.Identifier) -> Capability? {

    override fun invoke(identifier: Capability.Identifier): Capability? {
        return vehicle.getCapability(identifier)
    }
}
