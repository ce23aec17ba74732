/*
 * Defines the PUT on api/vehicles/v1/nickname that sets a vehicle's nickname. The JSON body holds
 * the VIN and the new name, and the request is sent under the connector's authUrl. Authorization
 * headers come from the connector's identity provider and are placed on the request in
 * buildRequestWithHeaders. Error bodies become a JsonServerError, HTTP errors are wrapped as
 * BentleyError.Http, and a success carries no data.
 */
package de.ixmevex.bentleyconnector.vehicles

import de.ixmevex.bentleyconnector.AuthorizedRequestWithOptionalVIN
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointAuth
import de.ixmevex.bentleyconnector.auth.IdentityProviderAuthHeaderProvider
import de.ixmevex.bentleyconnector.errors.BentleyError
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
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

internal class NicknameRequest(
    private val connector: Connector,
    private val vin: String,
    private val nickname: String,
) : AuthorizedRequestWithOptionalVIN<EmptyResult, JsonServerError, BentleyError>() {

    /**
     * A new header provider is built on every read, so it always wraps the connector's current
     * identityProvider.
     */
    override val authorizationProvider: AuthorizationProvider
        get() = IdentityProviderAuthHeaderProvider(connector.identityProvider)

    override val errorClass: Class<*> = BentleyError::class.java

    override val errorVin: String?
        get() = vin

    override val requestIdentifier: String = "mybentley.qm.nickname"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest {
        // The VIN goes in the body rather than the path, so the URL is the same for every vehicle.
        return BentleyHttpRequestBuilder(Method.put, EndpointAuth(connector.authUrl, "api/vehicles/v1/nickname"))
            .setAuthorizationHeaders(headers)
            .setAcceptedContentTypes(setOf(ContentType("application/json")))
            .setJsonBody(buildJsonObject {
                // errorVin always returns the constructor vin, so the body looks like
                // {"vin":"ABC123","nickname":"Blue"}, with the nickname sent unchanged.
                put("vin", errorVin)
                put("nickname", nickname)
            })
            .build()
    }

    override fun toConnectorError(httpError: HttpError): BentleyError = BentleyError.Http(httpError)

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
        return JsonServerError(httpResponse)
    }

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult
}
