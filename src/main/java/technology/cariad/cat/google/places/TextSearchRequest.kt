/*
 * Builds the text-search call by adding the query criteria to the base request parameters.
 * parseResults maps the JSON reply into a TextSearchResult that pairs each place with its optional
 * details. parseZeroResults returns empty collections and no token.
 */
package technology.cariad.cat.google.places

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.decodeJsonArrayListOrNull
import technology.cariad.cat.utility.extensions.decodeListInstantiated
import technology.cariad.cat.utility.extensions.optStringOrNull

internal class TextSearchRequest(
    apiKey: String,
    clientId: String?,
    val query: String,
    val language: ResultLanguage,
    val searchLocation: SearchLocation?,
    val minPriceLevel: PriceLevel?,
    val maxPriceLevel: PriceLevel?,
    val isOpenNow: Boolean?,
    val type: PlaceType?,
    val pageToken: String?
) : GooglePlacesJsonRequest<TextSearchResult>(apiKey, clientId) {

    override val path = "textsearch/json"

    override val operationName = "searchPlaces"

    override val params get() = super.params.apply {
        set("query", query)
        set("language", language.rawValue)
        // The location is sent as "latitude,longitude", for example "52.5,13.4", along with the
        // capped radius. Both are omitted when no search location is given.
        searchLocation?.apply {
            set("location", "${coordinate.latitude},${coordinate.longitude}")
            set("radius", cappedRadius.toString())
        }
        minPriceLevel?.let { set("minprice", it.value.toString()) }
        maxPriceLevel?.let { set("maxprice", it.value.toString()) }
        isOpenNow?.let { set("opennow", it.toString()) }
        // A blank type or page token is dropped, so only non-empty strings reach the request.
        type?.parameterValue?.takeIf(String::isNotBlank)?.let { set("type", it) }
        pageToken?.takeIf(String::isNotBlank)?.let { set("pagetoken", it) }
    }

    override fun parseResults(jsonObject: JSONObject): TextSearchResult {
        // Each result object becomes a Place key; when two keys are equal, associate keeps the
        // later entry's details.
        val placesMap = jsonObject.decodeListInstantiated("results") { it }.toList().associate { entryObject ->

            val place = Place(entryObject)

            // A details parse failure is logged and mapped to null, so the place is still
            // returned; a failure in Place itself propagates.
            val details = try {
                PlaceDetails(entryObject)
            } catch (exception: JSONException) {
                L.logWarn(logModuleName, exception) { "createResult(): Unable to parse details from $entryObject" }
                null
            }

            place to details
        }

        // Missing attributions become an empty list, and a missing token becomes null, meaning
        // there is no further page.
        val htmlAttributions = jsonObject.decodeJsonArrayListOrNull("html_attributions")
            ?.filterNotNull()
            ?: emptyList()

        val nextPageToken = jsonObject.optStringOrNull("next_page_token")

        return TextSearchResult(
            placesMap = placesMap,
            htmlAttributions = htmlAttributions,
            nextPageToken = nextPageToken
        )
    }

    override fun parseZeroResults(jsonObject: JSONObject) = TextSearchResult(
        placesMap = mutableMapOf(),
        htmlAttributions = mutableListOf(),
        nextPageToken = null
    )
}
