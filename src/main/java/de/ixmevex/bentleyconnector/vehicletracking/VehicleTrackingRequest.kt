/*
 * Serves as the base class for every vehicle tracking request, supplying the error mapping and
 * authorization they all share, so subclasses only build the HTTP request. Authorization headers
 * come from the connector's identity provider. The Request machinery passes those headers into
 * buildRequest through the final authorizedRequest.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.auth.IdentityProviderAuthHeaderProvider
import de.ixmevex.bentleyconnector.errors.BentleyError
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONException
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.Authorized
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Request
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.httpclient.defaults.JsonServerError

abstract class VehicleTrackingRequest<ResultType>(
        protected val connector: Connector
) : Request<ResultType, JsonServerError, BentleyError>, Authorized {

    /**
     * Errors from these requests are of type BentleyError, matching what the mapping methods
     * return.
     */
    override val errorClass: Class<*> = BentleyError::class.java

    // Reads the "code" field of the server's error payload and maps it to a vehicle tracking error.
    @Throws(UnrecognizedResponseException::class)
    override fun mapErrorPayload(errorPayloadType: JsonServerError): BentleyError? {
        // A missing code key, or a JSON null value, leaves code null, and the method then returns
        // null.
        val code = errorPayloadType.kotlinJsonObject["code"]?.jsonPrimitive?.contentOrNull
        return code?.let { toVehicleTrackingError(it) }?.let { BentleyError.VehicleTracking(it) }
    }

    override fun toConnectorError(httpError: HttpError): BentleyError {
        return BentleyError.Http(httpError)
    }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parsePayload(httpResponse: HttpResponse): JsonServerError {
        return JsonServerError(httpResponse)
    }

    // Returns null for error codes that are not specific to vehicle tracking.
    open fun toVehicleTrackingError(code: String): VehicleTrackingError? {
        // For example, the code STATE_NOT_DEFINED becomes VehicleTrackingError.StateNotDefined.
        // Subclasses may override this method to recognise more codes.
        return when (code) {
            "INVALID_DATA" -> VehicleTrackingError.InvalidData(errorContext)
            "STATE_NOT_DEFINED" -> VehicleTrackingError.StateNotDefined(errorContext)
            else -> null
        }
    }

    /**
     * A new provider is built on every read, so it always uses the connector's current
     * identityProvider.
     */
    override val authorizationProvider: AuthorizationProvider
        get() = IdentityProviderAuthHeaderProvider(connector.identityProvider)

    /**
     * Marked final so subclasses cannot replace the header hand-off; they implement buildRequest
     * instead.
     */
    @Throws(ConnectorErrorOccurredException::class)
    final override fun buildRequestWithHeaders(headers: Map<String, String>): HttpRequest = buildRequest(headers)

    @Throws(ConnectorErrorOccurredException::class)
    abstract fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest
}

/**
 * Defines one module-internal HTTP header, identified only by its name.
 */
internal val vinHeader = Header(rawValue = "X-VTSFront-vin")
