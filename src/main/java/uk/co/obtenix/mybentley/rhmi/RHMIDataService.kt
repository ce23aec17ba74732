/*
 * Keeps the latest vehicle data for one vehicle and republishes every change as an `RHMIDataState`
 * on a shared flow. Callers pass availability, location and guidance updates to it. Each update
 * first stores what later readers need, either `lastGuidance` or the list of locations, and then
 * launches an emit on the main dispatcher. Collectors of `sharedStateFlow` can read `lastGuidance`
 * and `lastLocation` when an event does not carry the value itself.
 */
package uk.co.obtenix.mybentley.rhmi

import android.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataNavigationGuidance
import technology.cariad.cat.rhmi.service.vehicledata.VehicleDataNavigationLocation
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.util.kotlin.toLocation

class RHMIDataService : Service {
    override val serviceId: String = "rhmiDataService"
    override val isAvailable: Boolean = true

    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * A replay of one means a collector that subscribes late still receives the most recent state
     * straight away.
     */
    private val stateFlow = MutableSharedFlow<RHMIDataState>(1)
    val sharedStateFlow: SharedFlow<RHMIDataState> = stateFlow.asSharedFlow()
    /**
     * Each call starts its own coroutine on `scope`, so a caller never waits for an emit that is
     * suspended behind slow collectors.
     */
    fun emitRHMIDataState(state: RHMIDataState): Job = scope.launch {
        stateFlow.emit(state)
    }

    var lastGuidance: VehicleDataNavigationGuidance? = null
    /**
     * Locations are only ever appended, never removed. `lastLocation` returns the newest one, or
     * null before any has been stored.
     */
    private val locations = mutableListOf<Location>()
    val lastLocation get() = locations.lastOrNull()

    fun onVehicleAvailable() {
        L.logDebug { "onVehicleAvailable() called" }
        emitRHMIDataState(RHMIDataState.OnVehicleAvailableChanged(true))
    }

    fun onVehicleUnavailable() {
        L.logDebug { "onVehicleUnavailable() called" }
        emitRHMIDataState(RHMIDataState.OnVehicleAvailableChanged(false))
        lastGuidance = null
    }

    fun updateLastVehicleLocation(value: VehicleDataNavigationLocation?) {
        L.logDebug {
            if (value != null) {
                "updateLastVehicleLocation() called with %s".format(value)
            } else {
                "updateLastVehicleLocation() called with %s"
            }
        }
        if (value != null) {
            // A location that cannot be converted is dropped silently: nothing is stored and
            // nothing is emitted.
            val location = value.toLocation() ?: return

            locations.add(location)
            emitRHMIDataState(RHMIDataState.OnVehicleLocationChanged(location))
        }
    }

    fun updateNavigationData(vehicleDataNavigationGuidance: VehicleDataNavigationGuidance) {
        L.logDebug { "updateNavigationData() called with $vehicleDataNavigationGuidance" }
        lastGuidance = vehicleDataNavigationGuidance
        emitRHMIDataState(RHMIDataState.OnRouteChanged(vehicleDataNavigationGuidance))
    }

    sealed class RHMIDataState {
        data class OnVehicleLocationChanged(val location: Location) : RHMIDataState()
        data class OnRouteChanged(val vehicleDataNavigationGuidance: VehicleDataNavigationGuidance?) : RHMIDataState()
        data class OnVehicleAvailableChanged(val isAvailable: Boolean) : RHMIDataState()
    }

    companion object
}
