/*
 * Exposes recently used destinations as points of interest and records new ones through the
 * navigation context's destination manager. The list loads in the background at construction and
 * reloads after each successful save. The enabled state and availability both come from whether
 * any vehicle has the service enabled; the enabled state follows the vehicle list, availability is
 * read from the current vehicle list each time it is asked for.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.extensions.toDestination
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.LastDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithEnabledService

class LastDestinationsPOIManager(navigationContext: NavigationContext) : POIDestinationManager<LastDestinationPointOfInterest>(navigationContext) {

    override val serviceId: String = "LastDestinationsPOIManager"

    override val enabledBindable: ValueBindable<Boolean>

    /**
     * This is read on each access, so isAvailable follows the vehicles as they load or change.
     * A null vehicle list gives false.
     */
    private val vehicleAvailable: Boolean
        get() = navigationContext.vehicleManager.vehicles?.anyVehicleWithEnabledService ?: false

    init {
        // Follows the vehicle list, which loads after the account (and this manager) is built.
        enabledBindable = computedBindable(navigationContext.vehicleManager.vehicleList) {
            navigationContext.vehicleManager.vehicles?.anyVehicleWithEnabledService ?: false
        }

        refreshElements()
    }

    override fun refreshElements() {
        // The reload is asynchronous, so callers of refreshElements return before it replaces
        // mutablePois.
        WorkerHandler.launch(Dispatchers.IO) {
            mutablePois.update {
                navigationContext.myDestinationManager.getLastDestinations()
                    .map { dest -> LastDestinationPointOfInterest(dest) }
            }
        }
    }

    /**
     * Deletes the last destination; a null error counts as success, reloads the list and carries
     * no result object.
     */
    suspend fun deleteLastDestination(pointOfInterest: PointOfInterest): NavResult<PointOfInterest> =
        navigationContext.myDestinationManager.deleteLastDestination(pointOfInterest.toDestination())?.let { error ->
            NavFailure(this, pointOfInterest, error)
        } ?: run {
            refreshElements()
            NavSingleResult(this, pointOfInterest, null)
        }

    /**
     * A null error means the save worked, so the list is reloaded and an empty success is
     * returned. Otherwise the error becomes a NavFailure.
     */
    suspend fun saveLastDestination(
        pointOfInterest: PointOfInterest
    ): NavResult<PointOfInterest> = navigationContext.myDestinationManager.saveLastDestination(pointOfInterest.toDestination())?.let { error ->
        NavFailure(this, pointOfInterest, error)
    } ?: run {
        refreshElements()
        NavSingleResult(this, pointOfInterest, null)
    }

    override val isAvailable: Boolean
        get() = vehicleAvailable

    companion object
}
