/*
 * Carries the outcome of one search together with the query that produced it: skipped, successful
 * with entries, or failed with an SDKError. The entries are either a point of interest or a
 * subclassed placeholder.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest

sealed class SearchResult (
    val query: SearchQuery,
) {
    class Skipped(query: SearchQuery) : SearchResult(query) {
        override fun toString() = "Skipped(query=$query)"
    }

    class Success(query: SearchQuery, val entries: List<Entry>) : SearchResult(query) {
        override fun toString() = "Success(query=$query, results=$entries)"
    }

    class Fail(query: SearchQuery, val error: SDKError) : SearchResult(query) {
        override fun toString() = "Fail(query=$query, error=$error)"
    }

    sealed class Entry {
        data class Poi(val pointOfInterest: PointOfInterest) : Entry()
        /**
         * Left abstract so that other code can define its own placeholder entries.
         */
        abstract class Placeholder : Entry()
    }
}
