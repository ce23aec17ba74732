/*
 * Builds the map search view model with one category view model per allowed category. Favorite and
 * last-destination search are dropped when no vehicle passes anyVehicleWithEnabledService.
 */
package uk.co.obtenix.mybentley.navigation.search

import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.search.data.model.SearchCategory
import uk.co.obtenix.mybentley.navigation.search.data.model.sortByCategory
import uk.co.obtenix.mybentley.navigation.search.ui.viewmodel.MapSearchViewModel
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithEnabledService

class SearchViewModelFactory internal constructor(private val navigationContext: NavigationContext) {
    private val categories = SearchCategory.entries.toSet()

    fun createMapSearchViewModel(mapViewViewModel: MapViewViewModel): MapSearchViewModel {
        val vehicles = navigationContext.vehicleManager.vehicles
        // A null vehicle list counts as having no vehicles, so both categories are removed.
        val hasVehicles = vehicles != null && vehicles.anyVehicleWithEnabledService
        // Works on a copy, so the shared categories set keeps every entry for later calls.
        val categories = if (hasVehicles) this.categories else this.categories.toMutableList().apply {
            remove(SearchCategory.FAVORITE)
            remove(SearchCategory.LAST_DESTINATION)
        }.toSet()

        return MapSearchViewModel(
            searchCategoryViewModels = createSearchViewModels(categories, navigationContext),
            mapViewViewModel = mapViewViewModel,
            navigationContext = navigationContext,
        )
    }

    /**
     * The resulting order comes from sortByCategory, not from the set's iteration order.
     */
    private fun createSearchViewModels(
        categories: Set<SearchCategory>,
        navigationContext: NavigationContext,
    ) = categories.sortByCategory().map {
        createSearchViewModel(it, navigationContext)
    }
}
