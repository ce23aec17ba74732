/*
 * Base for managers whose POIs are held locally. Subclasses write mutablePois in refreshElements,
 * and readers see the list through the read-only pois flow. refresh2 always reports Skipped, so
 * loading happens only through refreshElements.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.constantBindable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.util.loadables.RefreshResult
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger

abstract class POIDestinationManager<PointOfInterestType : PointOfInterest>(
    navigationContext: NavigationContext
) : POIManager<PointOfInterest>(navigationContext) {

    /**
     * Starts false, and nothing in this class changes it.
     */
    override val refreshingBindable = constantBindable(value = false)
    /**
     * Typed as the base PointOfInterest rather than PointOfInterestType, matching the POIManager
     * type argument.
     */
    protected val mutablePois = MutableStateFlow<List<PointOfInterest>>(emptyList())
    override val pois: StateFlow<List<PointOfInterest>> = mutablePois.asStateFlow()
    abstract fun refreshElements()
    override suspend fun refresh2(refreshTrigger: RefreshTrigger):RefreshResult {
        return RefreshResult.Skipped("No refresh possible")
    }
}
