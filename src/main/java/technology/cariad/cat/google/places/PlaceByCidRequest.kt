/*
 * A details request that looks a place up by its cid instead of by a place id.
 */
package technology.cariad.cat.google.places

internal class PlaceByCidRequest(
        apiKey: String,
        clientId: String?,
        val cid: String,
        language: ResultLanguage) : PlaceRequest(apiKey, clientId, language) {

    override val operationName: String
        get() = "loadPlaceDetailsForCId"

    /**
     * Adds cid to the shared key, client and language parameters from the parent class.
     */
    override val params: MutableMap<String, String> get() {
        val params = super.params
        params["cid"] = cid
        return params
    }
}
