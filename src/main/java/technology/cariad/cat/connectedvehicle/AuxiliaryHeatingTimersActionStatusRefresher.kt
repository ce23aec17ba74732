/*
 * Suspending function object for the auxiliary heating timers that triggers the vehicle's action
 * status reload and returns the resulting loadable status without changing it.
 */
package technology.cariad.cat.connectedvehicle

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.observing.LoadableResult

/**
 * Reloads the action status of the vehicle for the auxiliary heating timers.
 */
internal class AuxiliaryHeatingTimersActionStatusRefresher(
    private val vehicle: Vehicle
) : suspend () -> LoadableResult<Capability.ActionStatus> {

    override suspend fun invoke(): LoadableResult<Capability.ActionStatus> {
        return vehicle.reloadActionStatus()
    }
}
