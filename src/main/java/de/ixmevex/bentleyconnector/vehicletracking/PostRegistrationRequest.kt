/*
 * Registers a user for a vehicle by POSTing a Registration, with the activation code added to it,
 * to registration/register-user/v1. The VIN is sent in a header rather than in the body, and the
 * caller of buildRequest supplies the authorization headers. A 200 reply is decoded back into a
 * Registration, while a 204 reply yields null, so callers must handle both results.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import de.ixmevex.bentleyconnector.common.putNested
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method

class PostRegistrationRequest(
    connector: Connector,
    val baseUri: Uri,
    val vin: String,
    val registration: Registration,
    val activationCode: String,
) : UserRegistrationRequest<Registration?>(connector) {

    /**
     * Both 200 and 204 are accepted, and parseResponse branches on which one arrived.
     */
    override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.ok, HttpStatus.noContent)

    override val requestIdentifier: String = "mybentley.qm.postregistration"

    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        BentleyHttpRequestBuilder(Method.post, EndpointVts(baseUri, "registration/register-user/v1"))
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(vinHeader, vin)
            .setJsonBody(buildBody())
            .build()

    override fun parseResponse(httpResponse: HttpResponse): Registration? =
        if (httpResponse.status == HttpStatus.ok) {
            json.decodeFromJsonElement(Registration.serializer(), httpResponse.dataAsJsonObject(json))
        } else {
            null
        }

    private fun buildBody(): JsonObject {
        // Registration has no activation code field, so the code is inserted after encoding at
        // userInformation → activationCode, next to the user fields that toJsonWithPhoneNumber
        // wrote.
        val jsonObject = json.encodeToJsonElement(registration.toJsonObject()).jsonObject.putNested(
            JsonPrimitive(activationCode),
            "userInformation",
            arrayOf("activationCode"),
        )
        return jsonObject
    }
}
