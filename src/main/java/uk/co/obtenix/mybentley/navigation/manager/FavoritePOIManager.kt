/*
 * Keeps the saved favourite destinations as points of interest and saves new favourites through
 * the navigation context's destination manager. Construction starts a background load, and each
 * successful save starts another, so mutablePois follows the stored favourites once that reload
 * finishes. Availability depends on whether any vehicle has the service enabled, and a missing
 * vehicle list counts as unavailable.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.j
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.extensions.toDestination
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.FavoritePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithEnabledService

class FavoritePOIManager(navigationContext: NavigationContext) : POIDestinationManager<FavoritePointOfInterest>(navigationContext) {

    private val serviceId: String = "FavoritePOIManager"

    /**
     * The vehicle check runs once, at construction, and a null vehicle list gives false; it is
     * passed together with an empty Bindable array.
     */
    private val bindable = j(
        arrayOf<Bindable>(),
        navigationContext.vehicleManager.vehicles()?.anyVehicleWithEnabledService() ?: false
    )

    override val enabledBindable: ValueBindable<Boolean> get() = bindable

    init {
        updateElements()
    }

    override fun updateElements() {
        // This runs on the IO dispatcher and replaces the whole list, so a caller that returns
        // straight after this call may still see the previous favourites.
        WorkerHandler.launch(Dispatchers.IO) {
            mutablePois.update {
                navigationContext.myDestinationManager.favoriteDestinations()
                    .map { dest -> FavoritePointOfInterest(dest) }
            }
        }
    }

    /**
     * A null error from saveFavoriteDestination means success, so the list is reloaded and a
     * result with no payload is returned. A non-null error becomes a NavFailure that carries the
     * given point.
     */
    suspend fun saveFavorite(
        pointOfInterest: PointOfInterest
    ): NavResult<PointOfInterest, Unit> = navigationContext.myDestinationManager.saveFavoriteDestination(pointOfInterest.toDestination())?.let { error ->
        NavFailure(this, pointOfInterest, error)
    } ?: run {
        updateElements()
        NavSingleResult(this, pointOfInterest, null)
    }

    suspend fun saveFavoriteResult(
        pointOfInterest: PointOfInterest
    ): NavResult<PointOfInterest, FavoritePointOfInterest> = when (val result = navigationContext.myDestinationManager.saveFavoriteDestinationWithResult(pointOfInterest.toDestination())) {
        is Success -> {
            updateElements()
            // A success whose stored destination is null still gives a NavSingleResult, but with a
            // null favourite.
            NavSingleResult(
                this,
                pointOfInterest,
                result.result?.let {
                    FavoritePointOfInterest(it)
                }
            )
        }

        is Failure -> {
            NavFailure(this, pointOfInterest, result.error)
        }
    }

    /**
     * This is read again on every access, unlike the starting value that was captured for the
     * bindable.
     */
    override val isAvailable: Boolean
        get() = navigationContext.vehicleManager.vehicles()?.anyVehicleWithEnabledService() ?: false

    override fun getServiceId() = serviceId

    companion object
}
