/*
 * Passes a list of capability identifiers to the wrapped vehicle's selective data load and returns
 * that call's result.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability

internal class DepartureTimersSelectiveLoader constructor(private val vehicle: Vehicle) {
    suspend operator fun invoke(identifiers: List<Capability.Identifier>) =
        vehicle.loadSelectiveVehicleData(identifiers)
}
