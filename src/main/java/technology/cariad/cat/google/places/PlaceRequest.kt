/*
 * Shared base for the place details requests: it fixes the details/json path, adds the result
 * language and turns the response into a Place.
 */
package technology.cariad.cat.google.places

import org.json.JSONObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.utility.extensions.getObjectPath

internal abstract class PlaceRequest(
    apiKey: String,
    clientId: String?,
    val language: ResultLanguage
) : GooglePlacesJsonRequest<Place>(
    apiKey,
    clientId
) {
    val detailsPath = "details/json"

    override val path: String get() = detailsPath

    override val params: MutableMap<String, String> get() {
        val params = super.params
        params["language"] = language.rawValue
        return params
    }

    /**
     * Builds both the Place and its PlaceDetails from the same result object. The assignment is
     * needed because the Place JSON constructor leaves placeDetails null.
     */
    override fun parseResults(jsonObject: JSONObject): Place {
        val place = jsonObject.getObjectPath("result")
        val result = Place(place)
        result.placeDetails = PlaceDetails(place)
        return result
    }

    /**
     * A zero-results reply is raised as an error carrying the service's message, never returned as
     * an empty Place.
     */
    override fun parseZeroResults(jsonObject: JSONObject): Place {
        throw ConnectorErrorOccurredException(
            GooglePlacesError.API.ZeroResults(
                jsonObject.errorMessage
            )
        )
    }
}
