/*
 * Function object for the auxiliary heating timers that resolves a capability identifier through
 * the vehicle and yields null when no capability matches.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

/**
 * Capability lookup of the vehicle used by the auxiliary heating timers.
 */
internal class AuxiliaryHeatingTimersCapabilityLookup(
    private val vehicle: Vehicle
) : (Capability.Identifier) -> Capability? {

    override fun invoke(identifier: Capability.Identifier): Capability? {
        return vehicle.getCapability(identifier)
    }
}
