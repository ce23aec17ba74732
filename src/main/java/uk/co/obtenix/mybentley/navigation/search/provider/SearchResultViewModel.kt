/*
 * Wraps each search result entry in a view model: a point of interest holds its POIViewModel, and
 * a placeholder exposes the entry it shows.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel

sealed class SearchResultViewModel: AndroidViewModel() {
    data class Poi(val poiViewModel: POIViewModel): SearchResultViewModel()

    abstract class Placeholder: SearchResultViewModel() {
        abstract val entry: SearchResult.Entry.Placeholder
    }
}
