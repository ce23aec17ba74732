/*
 * Exposes the user's saved destinations as POIs and wraps add and delete on
 * navigationContext.myDestinationManager into NavResult values. refreshElements loads the list
 * once at construction and reloads it after every successful add or delete. It runs on
 * WorkerHandler in the background, so a result can be returned before pois reflects
 * the change. The manager is always available and enabled.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.constantBindable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.extensions.toDestination
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.MyDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest

class MyDestinationPOIManager(navigationContext: NavigationContext) :
    POIDestinationManager<MyDestinationPointOfInterest>(navigationContext) {

    override val serviceId: String = "MyDestinationPOIManager"
    override val isAvailable = true
    override val enabledBindable = constantBindable(value = true)

    init {
        refreshElements()
    }

    companion object {}

    override fun refreshElements() {
        // The caller does not wait for this launch, and each launch replaces the whole list with
        // its own fetch.
        WorkerHandler.launch(Dispatchers.Default) {
            mutablePois.update {
                navigationContext.myDestinationManager.getDestinations().map { destination ->
                    MyDestinationPointOfInterest(destination)
                }
            }
        }
    }

    suspend fun deleteDestination(pointOfInterest: PointOfInterest): NavResult<*> {
        // A null error counts as success, and the NavSingleResult then carries no result object. A
        // non-null error becomes a NavFailure and triggers no reload.
        val error = navigationContext.myDestinationManager.deleteDestination(
            pointOfInterest.toDestination()
        )
        return if(error == null) {
            refreshElements()
            NavSingleResult<PointOfInterest>(
                this,
                pointOfInterest,
                null
            )
        } else {
            NavFailure<PointOfInterest>(this, pointOfInterest, error)
        }
    }

    suspend fun addDestination(pointOfInterest: PointOfInterest): NavResult<*> {
        return when (val result =
            navigationContext.myDestinationManager.insertDestination(pointOfInterest.toDestination())) {
            is Success -> {
                refreshElements()
                NavSingleResult<PointOfInterest>(
                    this,
                    pointOfInterest,
                    result.result?.let { MyDestinationPointOfInterest(it) }
                )
            }
            is Failure -> NavFailure<PointOfInterest>(this, pointOfInterest, result.error)
        }
    }
}
