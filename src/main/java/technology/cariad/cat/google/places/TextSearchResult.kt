/*
 * One page of places mapped to optional details, with attributions and a token.
 */
package technology.cariad.cat.google.places

data class TextSearchResult(
    val placesMap: Map<Place, PlaceDetails?>,
    val htmlAttributions: List<String>,
    val nextPageToken: String?
)
