/*
 * Submits an activation code, together with the phone number it belongs to, as a POST to
 * registration/validate-activation-code for one vehicle. The body nests the PhoneNumber object
 * next to the code string. Only 202 Accepted is expected, and the reply's content is never read,
 * so the result is always EmptyResult.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult

class PostActivationCodeRequest(
    connector: Connector,
    private val baseUri: Uri,
    private val vin: String,
    private val activationCode: String,
    private val phoneNumber: PhoneNumber
) : UserRegistrationRequest<EmptyResult>(connector) {
    override val requestIdentifier: String = "mybentley.qm.postactivationcode"
    override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.accepted)

    /**
     * For example, code "1234" with country code "+00" and subscriber "123" becomes
     * {"activationCode":"1234","phoneNumber":{"countryCode":"+00","subscriberNumber":"123"}}.
     */
    fun buildBody(): JsonObject = buildJsonObject {
        put("activationCode", JsonPrimitive(activationCode))
        put("phoneNumber", phoneNumber.toJsonObject())
    }

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        BentleyHttpRequestBuilder(Method.post, EndpointVts(baseUri, "registration/validate-activation-code"))
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(vinHeader, vin)
            .setJsonBody(buildBody())
            .build()

    /**
     * The response body is ignored.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult
}
