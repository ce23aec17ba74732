/*
 * Keeps the saved favourite destinations as points of interest and saves new favourites through
 * the navigation context's destination manager. Construction starts a background load, and each
 * successful save starts another, so mutablePois follows the stored favourites once that reload
 * finishes. Availability depends on whether any vehicle has the service enabled, and a missing
 * vehicle list counts as unavailable.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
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

    override val serviceId: String = "FavoritePOIManager"

    /**
     * Follows the vehicle list, which loads after the account (and this manager) is built; a null
     * vehicle list gives false.
     */
    private val bindable = computedBindable(navigationContext.vehicleManager.vehicleList) {
        navigationContext.vehicleManager.vehicles?.anyVehicleWithEnabledService ?: false
    }

    override val enabledBindable: ValueBindable<Boolean> get() = bindable

    init {
        refreshElements()
    }

    override fun refreshElements() {
        // This runs on the IO dispatcher and replaces the whole list, so a caller that returns
        // straight after this call may still see the previous favourites.
        WorkerHandler.launch(Dispatchers.IO) {
            mutablePois.update {
                navigationContext.myDestinationManager.getFavorites()
                    .map { dest -> FavoritePointOfInterest(dest) }
            }
        }
    }

    /**
     * A successful insert reloads the list and returns a result with no payload. A failure becomes
     * a NavFailure that carries the given point.
     */
    suspend fun saveFavorite(
        pointOfInterest: PointOfInterest
    ): NavResult<PointOfInterest> = when (val result = navigationContext.myDestinationManager.insertFavorite(pointOfInterest.toDestination())) {
        is Success -> {
            refreshElements()
            NavSingleResult(this, pointOfInterest, null)
        }

        is Failure -> NavFailure(this, pointOfInterest, result.error)
    }

    suspend fun saveFavoriteResult(
        pointOfInterest: PointOfInterest
    ): NavResult<PointOfInterest> = when (val result = navigationContext.myDestinationManager.insertFavorite(pointOfInterest.toDestination())) {
        is Success -> {
            refreshElements()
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
        get() = navigationContext.vehicleManager.vehicles?.anyVehicleWithEnabledService ?: false

    /**
     * Deletes the favourite; a null error counts as success, reloads the list and carries no
     * result object.
     */
    suspend fun deleteFavorite(pointOfInterest: PointOfInterest): NavResult<PointOfInterest> =
        navigationContext.myDestinationManager.deleteFavorite(pointOfInterest.toDestination())?.let { error ->
            NavFailure(this, pointOfInterest, error)
        } ?: run {
            refreshElements()
            NavSingleResult(this, pointOfInterest, null)
        }

    companion object
}
