/*
 * Searches the points of interest held by POIDestinationManager. On construction it asks the
 * manager to refresh and subscribes to its pois, calling resultEmitter.propagate on each
 * emission. performSearch filters the current snapshot by a case-insensitive match on name or
 * formatted address and caps the count at the query limit.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import uk.co.obtenix.mybentley.navigation.manager.POIDestinationManager
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.util.kotlin.formattedAddress

class POIManagerSearchProvider(
    private val poiManager: POIDestinationManager<*>
) : SearchProvider() {

    /**
     * The refresh is requested before the flow is observed.
     */
    init {
        poiManager.refreshElements()
        observeElements()
    }

    override fun isReady() = true

    /**
     * Read from the manager on every access, so availability follows the enabled state.
     */
    override fun isAvailable() = poiManager.enabledBindable.value

    private fun observeElements() {
        poiManager.pois.onEach {
            resultEmitter.propagate()
        }.launchIn(this)
    }

    override suspend fun performSearch(query: SearchQuery): SearchResult {
        val searchTerm = query.searchTerm
        val searchResults =
            poiManager.pois.value.asSequence()
                .let { pois ->
                    if (!searchTerm.isNullOrBlank()) pois.filter { it.matchesQuery(searchTerm) } else pois
                }
                .take(query.limit ?: Int.MAX_VALUE)
                .toList()
                .map { SearchResult.Entry.Poi(it) }

        return SearchResult.Success(query, searchResults)
    }

    /**
     * A null name or address counts as no match; the query "park" matches the name "Hyde Park" or
     * an address that contains "Park".
     */
    private fun PointOfInterest.matchesQuery(query: String): Boolean {
        val poiName = this.name
        val poiFormattedAddress = this.resolvedAddress?.formattedAddress
        return (poiName?.contains(query, ignoreCase = true) ?: false) ||
                (poiFormattedAddress?.contains(query, ignoreCase = true) ?: false)
    }
}
