/*
 * Drives a search screen split across several category view models. search builds a query from the
 * term and locationProvider's coordinate, and performSearch sends it either to the selected
 * category only or to all categories. performSearch also remembers the query, so resetSearch and
 * expandCategory can rerun the same term. selectedCategory is the shared state that decides this
 * routing, and selectedCategoryBindable and searchResultsBindable are built from it and from each
 * category's result. Close and item-selection events go out through replaying shared flows that
 * callers collect in their own scope, and lifecycle callbacks are forwarded to every category view
 * model.
 */
package uk.co.obtenix.mybentley.navigation.search.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.geokit.Coordinate
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.navigation.location.domain.LocationProvider
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.search.data.model.SearchCategory
import uk.co.obtenix.mybentley.navigation.search.provider.SearchQuery

abstract class SearchViewModel(
    val searchCategoryViewModels: List<SearchCategoryViewModel>,
    private val locationProvider: LocationProvider,
) : AndroidViewModel() {
    /**
     * replay = 1 keeps the latest event, so a collector launched after the emit still receives it.
     */
    private val closeSearchFlow = MutableSharedFlow<Unit>(replay = 1)
    private val itemSelectedFlow = MutableSharedFlow<POIViewModel>(replay = 1)

    private val selectedCategory = mutableBindableOf<SearchCategory?>(null)

    val selectedCategoryBindable = computedBindable(selectedCategory) { selectedCategory.value }
    /**
     * Lists each category's current non-null result in the order of searchCategoryViewModels, so
     * categories without a result yet are left out.
     */
    val searchResultsBindable = computedBindable(*searchCategoryViewModels.map { it.searchResult }.toTypedArray()) {
        searchCategoryViewModels
            .mapNotNull { it.searchResult.value }
    }

    private val searchQuery = mutableBindableOf(SearchQuery(null))

    private fun performSearch(query: SearchQuery, force: Boolean) {
        L.logDebug { "search() called with: searchTerm = [${query.searchTerm}], searchCenter = [${query.searchCenter}]" }

        // With a category chosen, only the first view model of that category searches; if none
        // matches, nothing is searched, yet the query is still stored below.
        val category = selectedCategoryBindable.value
        if (category != null) {
            searchCategoryViewModels.firstOrNull { category == it.category }?.search(query, force)
        } else {
            searchCategoryViewModels.forEach { it.search(query, force) }
        }
        // Stored after dispatch so that resetSearch and expandCategory rerun this term with force
        // set to true.
        searchQuery.value = query
    }

    fun resetSearch() {
        selectedCategory.value = null
        // Clearing the category first makes the forced rerun reach every category view model.
        search(searchQuery.value.searchTerm, force = true)
    }

    fun closeSearch() {
        // While one category is expanded, the first close returns to all categories instead of
        // closing the search.
        if (selectedCategoryBindable.value != null) {
            resetSearch()
            return
        }

        closeSearchFlow.tryEmit(Unit)

        // Close any ongoing searches
        searchCategoryViewModels.forEach {
            it.cancelSearch()
        }
    }

    open fun emitItemSelected(poiViewModel: POIViewModel) {
        itemSelectedFlow.tryEmit(poiViewModel)
    }

    fun collectCloseSearch(scope: CoroutineScope, collector: FlowCollector<Unit>) {
        scope.launch {
            closeSearchFlow.collect(collector)
        }
    }

    fun collectItemSelected(scope: CoroutineScope, collector: FlowCollector<POIViewModel>) {
        scope.launch {
            itemSelectedFlow.collect(collector)
        }
    }

    open fun search(searchTerm: String?, searchCenter: Coordinate? = null, radiusInMeters: Int? = null, force: Boolean = false) {
        // The query's center always comes from locationProvider.coordinate at call time.
        performSearch(SearchQuery(searchTerm, searchCenter = locationProvider.coordinate), force)
    }

    fun expandCategory(expandedCategory: SearchCategoryViewModel) {
        selectCategory(expandedCategory)
        search(searchQuery.value.searchTerm, force = true)
    }

    fun selectCategory(expandedCategory: SearchCategoryViewModel) {
        // Assigns only when the category actually differs from the current one.
        if (selectedCategory.value != expandedCategory.category) {
            selectedCategory.value = expandedCategory.category
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        searchCategoryViewModels.forEach { it.onCreate(owner) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Children are torn down before super, the reverse of onCreate, which forwards to them
        // after super.
        searchCategoryViewModels.forEach { viewModel -> viewModel.onDestroy(owner) }
        super.onDestroy(owner)
    }

    companion object
}
