/*
 * Suspending function object that loads data for a chosen list of capabilities by passing the
 * whole list to the vehicle and returning its loadable result unchanged.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.observing.LoadableResult

/**
 * Loader of selective vehicle data.
 */
internal class VehicleSelectiveDataLoader(
    private val vehicle: Vehicle
) : suspend (List<Capability>) -> LoadableResult<Capability.Data> {
    override suspend fun invoke(capabilities: List<Capability>): LoadableResult<Capability.Data> {
        return vehicle.loadSelectiveVehicleData(capabilities)
    }
}
