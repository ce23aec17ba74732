/*
 * One page of places, their attributions and an optional next-page token.
 */
package technology.cariad.cat.google.places

data class SearchResult(
    val places: List<Place>,
    val htmlAttributions: List<String>,
    val nextPageToken: String?
)
