/*
 * Keeps a list of at most one car finder point of interest for a vehicle and publishes it as a
 * state flow. Whenever the service report emits or the vehicle's capabilities change, the point is
 * rebuilt from the last reported coordinate. As a result, pois stays empty while no valid location
 * is known or the service is disabled.
 */
package uk.co.obtenix.mybentley.navigation.carfinder.data

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.asFlow
import de.ixmevex.bindables.observe
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.manager.MBBServicePOIManager
import uk.co.obtenix.mybentley.navigation.poi.data.model.CarFinderPointOfInterest
import uk.co.obtenix.mybentley.observables.loadingBindable
import uk.co.obtenix.mybentley.util.kotlin.toValidMbbCoordinate
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable
import uk.co.obtenix.mybentley.vehicle.Vehicle

class CarFinderServicePOIManager(
    vehicle: Vehicle,
    navigationContext: NavigationContext,
    service: CarFinderService,
) : MBBServicePOIManager<CarFinderService, CarFinderPointOfInterest>(
    vehicle,
    navigationContext,
    service,
) {
    private val tag = "CarFinderServicePOIManager"

    private val poiState = MutableStateFlow<List<CarFinderPointOfInterest>>(emptyList())
    override val pois: StateFlow<List<CarFinderPointOfInterest>> = poiState.asStateFlow()
    /**
     * Mirrors whether the service's report is currently loading.
     */
    override val refreshingBindable: ValueBindable<Boolean> = loadingBindable(service.reportLoadable)
    override val serviceId = tag

    val isLoading get() = service.reportLoadable.stateBindable.value == SuspendLoadable.State.Loading
    val isNotYetLoaded get() = service.reportLoadable.stateBindable.value == SuspendLoadable.State.NotYetLoaded

    init {
        // Seeds the list before the observers start, so pois reflects the current report straight
        // away.
        updatePointOfInterest()
        observeServiceReport()
        observeVehicleChanges()
    }

    private fun updatePointOfInterest() {
        // The point of interest is bound to the vehicle's own, enabled car finder service
        val pointOfInterest = vehicle.services
            ?.carFinderService
            ?.takeIf { it.isEnabled }
            ?.let { enabledService ->
                enabledService.location.value?.coordinate?.toValidMbbCoordinate()?.let { coord ->
                    CarFinderPointOfInterest(vehicle, coord, enabledService)
                }
            }

        // A missing, disabled or invalid location replaces any earlier point with an empty list.
        poiState.update {
            listOfNotNull(pointOfInterest)
        }
    }

    fun observeVehicleChanges() {
        vehicle.capabilities.observe(notify = false) { updatePointOfInterest() }
    }

    fun observeServiceReport() {
        // Each emitted report only triggers a rebuild, because the location is read again from the
        // vehicle's own service. Collection runs in this manager's own coroutine scope.
        service.reportLoadable.asFlow()
            .onEach { updatePointOfInterest() }
            .launchIn(this)
    }

    companion object
}
