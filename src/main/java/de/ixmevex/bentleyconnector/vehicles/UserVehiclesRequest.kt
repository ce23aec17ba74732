/*
 * Fetches the customer's vehicle list from api/vehicles/v1/customer under authUrl, accepting
 * collection+json or plain JSON. parseCollectionItems splits a successful body into items, and
 * each item is decoded into a Vehicle with the shared json format. An error body is parsed as
 * JSON, and its nested collection.error.code becomes a BentleyCoreErrorCode, or null.
 */
package de.ixmevex.bentleyconnector.vehicles

import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.errors.BentleyCoreError
import de.ixmevex.bentleyconnector.errors.BentleyCoreErrorCode
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnrecognizedResponseException

internal class UserVehiclesRequest(connector: Connector) : AuthorizedBentleyRequest<List<Vehicle>>(connector.identityProvider) {

    companion object {
        /**
         * This lives in the companion object so it can be passed as a function reference. Decoding
         * throws a SerializationException when an item does not match Vehicle.
         */
        fun parseVehicle(jsonObject: JsonObject): Vehicle =
            json.decodeFromJsonElement(Vehicle.serializer(), jsonObject)
    }

    override val endpoint: EndpointAuth = EndpointAuth(connector.authUrl, "api/vehicles/v1/customer")

    override val contentTypes: Set<ContentType> = setOf(
        ContentType("application/vnd.collection+json"),
        ContentType("application/json"),
    )

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parsePayload(httpResponse: HttpResponse): BentleyCoreError {
        val jsonFormat = json
        // Failures from parseJsonObject propagate to the caller, as the @Throws annotation
        // declares.
        val root = httpResponse.dataAsJsonObject(jsonFormat)
        val code = parseErrorCode(root)
        return BentleyCoreError(code, httpResponse)
    }

    override fun parseResponse(httpResponse: HttpResponse): List<Vehicle> =
        parseItems(httpResponse, ::parseVehicle)

    override val requestIdentifier: String = "mybentley.qm.uservehicles"

    fun parseErrorCode(jsonObject: JsonObject): BentleyCoreErrorCode? {
        // A missing key anywhere on the collection.error.code path yields null. For example,
        // {"collection":{"error":{"code":"X"}}} gives valueOf("X"), and a code with no matching
        // constant is caught and turned into null. A non-object at collection or error makes
        // jsonObject throw instead, because the try covers only valueOf.
        return jsonObject["collection"]?.jsonObject?.get("error")?.jsonObject?.get("code")?.jsonPrimitive?.contentOrNull?.let {
            try {
                BentleyCoreErrorCode.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
