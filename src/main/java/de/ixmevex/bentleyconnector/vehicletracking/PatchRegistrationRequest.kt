/*
 * Sends a partial update of a vehicle's registration as a PATCH to the same register-user endpoint
 * the GET uses, with the RegistrationUpdate as the JSON body. The server may reply with or without
 * content, so 200 and 204 are both expected. The nullable result passes that difference on to the
 * caller.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import de.ixmevex.bentleyconnector.json
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException

class PatchRegistrationRequest(
    connector: Connector,
    private val baseUri: Uri,
    private val vin: String,
    private val registration: RegistrationUpdate
) : UserRegistrationRequest<Registration?>(connector) {
    override val requestIdentifier: String = "mybentley.qm.patchregistration"
    /**
     * Both 200 and 204 count as expected here, and parseResponse tells them apart.
     */
    override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.ok, HttpStatus.noContent)

    /**
     * The body is rebuilt from registration on every buildRequest call rather than stored.
     */
    private fun buildBody() = registration.toJsonObject()

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        BentleyHttpRequestBuilder(Method.patch, EndpointVts(baseUri, "registration/register-user/v1"))
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(vinHeader, vin)
            .setJsonBody(buildBody())
            .build()

    @Throws(UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): Registration? {
        // Only an OK response carries a registration body.
        return if (httpResponse.status == HttpStatus.ok) {
            json.decodeFromJsonElement(Registration.serializer(), httpResponse.dataAsJsonObject(json))
        } else {
            // A 204 No Content reply has no body to decode, so the update result is reported as
            // null.
            null
        }
    }
}
