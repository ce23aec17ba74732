/*
 * Describes one search request; its data-class equality decides when SearchProvider skips a query
 * that matches the last one.
 */
package uk.co.obtenix.mybentley.navigation.search.provider

import technology.cariad.cat.geokit.Coordinate

data class SearchQuery(
    val searchTerm: String?,
    val filters: List<Any> = emptyList(),
    val limit: Int? = null,
    val searchCenter: Coordinate? = null,
    val radiusInMeters: Int = 1000000
) {
    companion object
}
