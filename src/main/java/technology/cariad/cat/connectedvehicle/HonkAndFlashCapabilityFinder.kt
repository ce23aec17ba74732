/*
 * Looks up a capability by identifier on the wrapped vehicle and returns null when it has none.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

internal class HonkAndFlashCapabilityFinder constructor(private val vehicle: Vehicle) {
    operator fun invoke(identifier: Capability.Identifier): Capability? {
        return vehicle.getCapability(identifier)
    }
}
