/*
 * Suspending function object with no arguments that asks the vehicle to reload its action status
 * and returns that loadable result as it is.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.observing.LoadableResult

/**
 * Reloads the action status of the vehicle.
 */
internal class VehicleActionStatusRefresher(
    private val vehicle: Vehicle
) : suspend () -> LoadableResult<Capability.ActionStatus> {

    override suspend fun invoke(): LoadableResult<Capability.ActionStatus> {
        return vehicle.reloadActionStatus()
    }
}
