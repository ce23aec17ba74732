/*
 * Defines the DELETE that removes one vehicle, addressed by VIN in the path under the connector's
 * authUrl. buildRequestWithHeaders puts the given authorization headers on the request and accepts
 * only JSON. Error bodies are parsed into a JsonServerError, HTTP errors are wrapped as
 * BentleyError.Http, and a success carries no data.
 */
package de.ixmevex.bentleyconnector.vehicles

import de.ixmevex.bentleyconnector.AuthorizedRequestWithOptionalVIN
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.auth.IdentityProviderAuthHeaderProvider
import de.ixmevex.bentleyconnector.errors.BentleyError
import org.json.JSONException
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.httpclient.defaults.JsonServerError

internal class DeleteVehicleRequest(
    private val connector: Connector,
    private val vin: String,
) : AuthorizedRequestWithOptionalVIN<EmptyResult, JsonServerError, BentleyError>() {

    /**
     * A new header provider is built on every read, wrapping whatever identityProvider the
     * connector holds at that moment.
     */
    override val authorizationProvider: AuthorizationProvider
        get() = IdentityProviderAuthHeaderProvider(connector.identityProvider)

    override val errorClass: Class<*> = BentleyError::class.java

    /**
     * The constructor VIN is always returned here, and buildRequestWithHeaders also uses this
     * value as the path segment.
     */
    override val errorVin: String?
        get() = vin

    override val requestIdentifier: String = "mybentley.qm.deletevehicle"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest {
        // The VIN is interpolated into the path without encoding; for example, ABC123 gives
        // api/vehicles/v1/customer/ABC123.
        return BentleyHttpRequestBuilder(Method.delete, EndpointAuth(connector.authUrl, "api/vehicles/v1/customer/$errorVin"))
            .setAuthorizationHeaders(headers)
            .setAcceptedContentTypes(setOf(ContentType("application/json")))
            .build()
    }

    override fun toConnectorError(httpError: HttpError): BentleyError = BentleyError.Http(httpError)

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
        // Building the error object can throw JSONException or UnrecognizedResponseException, as
        // the annotation declares, when the error body is not usable.
        return JsonServerError(httpResponse)
    }

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult
}
