/*
 * Fetches the user registration for one vehicle. buildRequest forms a GET to
 * registration/register-user/v1 with the caller's authorization headers, the VIN as a header, and
 * vin and country as parameters. parseResponse then decodes the JSON body into a Registration.
 * buildRequest reads only the constructor values and the headers it is given.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import de.ixmevex.bentleyconnector.common.parseJsonBody
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method

class GetRegistrationRequest(
    connector: Connector,
    private val baseUri: Uri,
    private val vin: String,
    private val country: String
) : UserRegistrationRequest<Registration>(connector) {
    /**
     * A fixed identifier for this request, distinct from the other registration requests shown.
     */
    override val requestIdentifier: String = "mybentley.qm.registration"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        BentleyHttpRequestBuilder(Method.get, EndpointVts(baseUri, "registration/register-user/v1"))
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(vinHeader, vin)
            .addNonNullParameter("vin", vin)
            .addNonNullParameter("country", country)
            .build()

    /**
     * The body must parse to a JSON object, because jsonObject throws IllegalArgumentException on
     * any other element before the serializer runs.
     */
    override fun parseResponse(httpResponse: HttpResponse): Registration =
        json.decodeFromJsonElement(Registration.serializer(), httpResponse.parseJsonBody().jsonObject)
}
