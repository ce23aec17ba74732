/*
 * Keeps only the POI view models of POI-type results and skips every other result kind, e.g.
 * [Poi(p1), other, Poi(p2)] gives [p1, p2].
 */
package uk.co.obtenix.mybentley.navigation.search.ui.viewmodel

import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.search.provider.SearchResultViewModel

fun List<SearchResultViewModel>.extractPois() =
    mapNotNull { (it as? SearchResultViewModel.Poi)?.poiViewModel }
