/*
 * Suspending function object for the charging timers that hands the requested capability list to
 * the vehicle's selective loader and returns its loadable data result unchanged.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.observing.LoadableResult

/**
 * Loader of selective vehicle data used by the charging timers.
 */
internal class ChargingTimersSelectiveDataLoader(
    private val vehicle: Vehicle
) : suspend (List<Capability>) -> LoadableResult<Capability.Data> {
    override suspend fun invoke(capabilities: List<Capability>): LoadableResult<Capability.Data> {
        return vehicle.loadSelectiveVehicleData(capabilities)
    }
}
