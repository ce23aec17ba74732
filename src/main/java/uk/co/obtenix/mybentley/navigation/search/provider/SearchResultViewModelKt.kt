/*
 * Converts one search result entry into its view model, creating a POIViewModel for a
 * point-of-interest entry with the given navigation context.
 */
@file:JvmName("SearchResultViewModelKt")

package uk.co.obtenix.mybentley.navigation.search.provider

import kotlin.NoWhenBranchMatchedException
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel

internal fun toViewModel(
    entry: SearchResult.Entry,
    navigationContext: NavigationContext
): SearchResultViewModel = when (entry) {
        is SearchResult.Entry.Poi -> SearchResultViewModel.Poi(POIViewModel(entry.pointOfInterest, navigationContext))
        else -> throw NoWhenBranchMatchedException()
}
