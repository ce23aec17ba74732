/*
 * Looks up a capability by identifier on the wrapped vehicle and returns null when it has none.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

internal class MeasurementsCapabilityFinder constructor(private val vehicle: Vehicle) {
    operator fun invoke(capability: Capability.Identifier): Capability? {
        return vehicle.getCapability(capability)
    }
}
