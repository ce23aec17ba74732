/*
 * Holds the caller's text-search criteria and turns them into a TextSearchRequest. The API key and
 * optional client id are added at that point, because the query does not carry them.
 */
package technology.cariad.cat.google.places

data class SearchPlacesQuery(
    val query: String,
    val language: ResultLanguage,
    val searchLocation: SearchLocation? = null,
    val minPriceLevel: PriceLevel? = null,
    val maxPriceLevel: PriceLevel? = null,
    val isOpenNow: Boolean? = null,
    val type: PlaceType? = null,
    val pageToken: String? = null
) {
    /**
     * Copies every field unchanged; the request later leaves out null options, as well as a blank
     * type or page token.
     */
    internal fun toTextSearchRequest(apiKey: String, clientId: String?): TextSearchRequest {
        return TextSearchRequest(
            apiKey = apiKey,
            clientId = clientId,
            query = query,
            language = language,
            searchLocation = searchLocation,
            minPriceLevel = minPriceLevel,
            maxPriceLevel = maxPriceLevel,
            isOpenNow = isOpenNow,
            type = type,
            pageToken = pageToken
        )
    }
}
