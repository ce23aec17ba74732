/*
 * A details request that looks a place up by its place id.
 */
package technology.cariad.cat.google.places

internal class PlaceDetailsRequest(
        apiKey: String,
        clientId: String?,
        val placeId: String,
        language: ResultLanguage) : PlaceRequest(apiKey, clientId, language) {

    override val operationName: String
        get() = "loadPlaceDetails"

    /**
     * The query key is sent as lower-case placeid, unlike the camelCase property name.
     */
    override val params: MutableMap<String, String> get() {
        val params = super.params
        params["placeid"] = placeId
        return params
    }
}
