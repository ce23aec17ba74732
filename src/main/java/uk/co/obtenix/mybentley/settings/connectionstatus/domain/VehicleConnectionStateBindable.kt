/*
 * Exposes the vehicle connection as a bindable whose value is computed on read from whether the
 * registry in RhmiManager holds a vehicle. While observed, it collects the registry's availability
 * flow on WorkerHandler. Each available or unavailable event tells observers to re-read the value.
 * The collection is cancelled when the bindable becomes inactive.
 */
package uk.co.obtenix.mybentley.settings.connectionstatus.domain

import de.ixmevex.bindables.DefaultGetValueBindable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataRegistry
import uk.co.obtenix.mybentley.common.data.WorkerHandler

class VehicleConnectionStateBindable : DefaultGetValueBindable<VehicleConnectionState>({
    if (RhmiManager.vehicleDataRegistry.vehicle != null) {
        VehicleConnectionState.Connected
    } else {
        VehicleConnectionState.Disconnected
    }
}) {

    // Non-null only while the bindable is active; reset to null on deactivation.
    private var availabilityJob: Job? = null

    override fun onActive() {
        super.onActive()
        RhmiManager.vehicleDataRegistry.registerOnVehicleAvailability()
    }

    override fun onInactive() {
        // Cancelled before `super.onInactive()` so no `notifyValueChanged` calls arrive after
        // observation ends.
        availabilityJob?.cancel()
        availabilityJob = null
        super.onInactive()
    }

    private fun VehicleDataRegistry.registerOnVehicleAvailability() {
        availabilityJob = availabilityFlow
            .onEach { availability ->
                when (availability) {
                    is VehicleDataRegistry.VehicleAvailability.Available,
                    is VehicleDataRegistry.VehicleAvailability.Unavailable -> {
                        recompute()
                    }
                }
            }
            .launchIn(WorkerHandler)
    }
}
