/*
 * Shows the generic search's results as points on the map. The success lists from all categories
 * are flattened into one list, combinedResults. In onCreate, a listener is registered on that list
 * that replaces the map's POIs with the POIs extracted from it. The detail card reads the same
 * list when a POI is selected. onDestroy removes the listener and then tears down the card and the
 * base class, in the reverse of onCreate's order.
 */
package uk.co.obtenix.mybentley.navigation.search.ui.viewmodel

import androidx.lifecycle.LifecycleOwner

import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.observe

import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.utility.result.Success

import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.detailcard.ui.viewmodel.POIDetailsCardViewModel
import uk.co.obtenix.mybentley.navigation.map.domain.MapTransformWrapper
import uk.co.obtenix.mybentley.navigation.map.ui.viewmodel.MapViewViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.search.provider.SearchResultViewModel

class MapSearchViewModel(
    searchCategoryViewModels: List<SearchCategoryViewModel>,
    val mapViewViewModel: MapViewViewModel,
    private val navigationContext: NavigationContext,
) : SearchViewModel(searchCategoryViewModels, navigationContext.locationProvider) {

    /**
     * Set from outside. While it is null, a search without an explicit center hands a null center
     * to the base search.
     */
    var mapTransformWrapper: MapTransformWrapper? = null

    private val combinedResults = computedBindable(arrayOf(searchResultsBindable)) {
        // Failed results map to null and the type filter drops them, so [Success([a, b]), Failure,
        // Success([c])] flattens to [a, b, c].
        searchResultsBindable.value.map { searchResultResult ->
            if (searchResultResult is Success<*, *>) {
                searchResultResult.result
            } else {
                null
            }
        }.filterIsInstance<List<SearchResultViewModel>>().flatten()
    }

    private val onResultsChanged: () -> Unit = {
        mapViewViewModel.replacePOIViewModels(combinedResults.value.extractPois())
    }
    /**
     * The card always gets the full combined POI list, whichever POI is selected.
     */
    val detailCardViewModel = POIDetailsCardViewModel(mapViewViewModel, ::getPOIListForSelection)

    private fun getPOIListForSelection(poiViewModel: POIViewModel): List<POIViewModel> =
        combinedResults.value.extractPois()

    override fun emitItemSelected(poiViewModel: POIViewModel) {
        super.emitItemSelected(poiViewModel)
        // The base class emits the selection first, then the map marks the same POI as selected.
        mapViewViewModel.setSelectedPOI(poiViewModel)
    }

    // Falls back to the map's center; radius and force are not passed on.
    override fun search(
        searchTerm: String?,
        searchCenter: Coordinate?,
        radiusInMeters: Int?,
        force: Boolean
    ) {
        super.search(
            searchTerm,
            searchCenter ?: mapTransformWrapper?.center,
            null,
            false
        )
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        detailCardViewModel.onCreate(owner)
        observe(combinedResults, true, onResultsChanged)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Teardown runs in the exact reverse of onCreate: listener first, then card, then base
        // class.
        combinedResults.removeObserver(onResultsChanged)
        detailCardViewModel.onDestroy(owner)
        super.onDestroy(owner)
    }
}
