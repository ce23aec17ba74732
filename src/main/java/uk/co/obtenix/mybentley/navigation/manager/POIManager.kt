/*
 * Common contract for every POI source: a state flow of its current points, a bindable for its
 * enabled state and one for refreshing, plus the refresh behaviour required by RefreshableService.
 */
package uk.co.obtenix.mybentley.navigation.manager

import de.ixmevex.bindables.ValueBindable
import kotlinx.coroutines.flow.StateFlow
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest

abstract class POIManager<ReturnType : PointOfInterest>(
    protected val navigationContext: NavigationContext
) : RefreshableService {

    abstract val pois: StateFlow<List<ReturnType>>

    abstract val enabledBindable: ValueBindable<Boolean>

    abstract val refreshingBindable: ValueBindable<Boolean>
}
