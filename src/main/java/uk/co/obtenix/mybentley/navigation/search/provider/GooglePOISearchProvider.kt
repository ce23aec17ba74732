/*
 * Sends the query's text to Google Places text search and turns each returned place into a POI
 * entry. performSearch first rejects a missing or blank term. It then builds a SearchPlacesQuery
 * with the market language code and, when the query has a center, a location bias. The
 * callback-based textSearch is bridged into the suspend function through awaitResult. On success
 * the places keep their order; on failure the error goes back unchanged.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import technology.cariad.cat.google.places.GooglePlaceClient
import technology.cariad.cat.google.places.GooglePlacesError
import technology.cariad.cat.google.places.Place
import technology.cariad.cat.google.places.ResultLanguage
import technology.cariad.cat.google.places.SearchLocation
import technology.cariad.cat.google.places.SearchPlacesQuery
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.errorhandling.SearchPOIError
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.map.di.GooglePlacesClient
import uk.co.obtenix.mybentley.navigation.poi.model.GooglePointOfInterest
import uk.co.obtenix.mybentley.util.MarketRegionManager

class GooglePOISearchProvider(private val navigationContext: NavigationContext) : SearchProvider() {

    override fun isAvailable() = true

    /**
     * The shared client is used for searching and is also passed into every GooglePointOfInterest.
     */
    private val placeClient: GooglePlaceClient = GooglePlacesClient.client

    private fun searchPlaces(
        query: SearchPlacesQuery,
        callback: (Result<technology.cariad.cat.google.places.SearchResult, GooglePlacesError>) -> Unit
    ) {
        placeClient.textSearch(
            query = query,
            resultHandler = callback
        )
    }

    private fun toPointOfInterest(place: Place): SearchResult.Entry.Poi {
        return SearchResult.Entry.Poi(
            GooglePointOfInterest(
                place,
                placeClient,
                navigationContext.context
            )
        )
    }

    override suspend fun performSearch(query: SearchQuery): SearchResult {
        // A null or blank term returns Fail with a Technical error and sends no request.
        if (query.searchTerm.isNullOrBlank()) {
            L.logWarn { "performSearch(): Cannot search at Google without query" }
            return SearchResult.Fail(query, SearchPOIError.Technical("Cannot search at Google without query"))
        }

        val searchQuery = SearchPlacesQuery(
            query = query.searchTerm,
            language = ResultLanguage(MarketRegionManager.getLanguageCode()),
            searchLocation = query.searchCenter?.let {
                SearchLocation(
                    technology.cariad.cat.google.places
                        .Coordinate(it.latitude, it.longitude),
                    radius = 30000,
                )
            }
        )

        // awaitResult suspends until searchPlaces invokes the callback, and the when covers both
        // Success and Failure.
        return when (val result = awaitResult { callback -> searchPlaces(searchQuery, callback) }) {
            is Success -> {
                SearchResult.Success(
                    query,
                    entries = result.result.places.asSequence()
                        .map { toPointOfInterest(it) }
                        .toList()
                )
            }

            is technology.cariad.cat.utility.result.Failure -> SearchResult.Fail(
                query,
                result.error
            )
        }
    }

    companion object
}
