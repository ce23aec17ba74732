/*
 * Builds and parses the GET request that loads a vehicle's active service events, by filling in
 * the hooks of RequestWithServiceIdAndOperationId. The overridden properties supply the base URI,
 * the endpoint template, the service and operation ids and the authorization provider.
 * buildRequest turns the given base URI, endpoint and authorization headers into a GET request
 * with a fixed version parameter. parseResponse maps the response JSON to a ServiceEvents.Report.
 */
package technology.cariad.cat.mbb.serviceevents

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbbauth.MBBAuthProvider

internal class GetServiceEventsRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<ServiceEvents.Report>(mbbConnector, operationList) {
    override val baseUri
        get() = connector.malBaseUrl

    /**
     * The {vin} placeholder stays literal here; this class never fills it in.
     */
    override val endpoint: MBBEndpoint
        get() = MBBEndpoint("bs/sto/v1/serviceevents/vehicles/{vin}")

    override val serviceId: ServiceId
        get() = ServiceId.sto

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // A GET request that carries the given authorization headers and a version query parameter
        // of "2".
        return MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .addNonNullParameter("version", "2")
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.G_ACTIVEEVENTS

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): ServiceEvents.Report {
        // Errors from reading the body propagate to the caller, as the @Throws annotation
        // declares.
        return ServiceEvents.Report(httpResponse.jsonObject)
    }

    override val authorizationProvider: MBBAuthProvider
        get() {
            // getService may return null for an unknown service, and then the scope lookup is
            // skipped.
            val service = operationList.getService(serviceId)
            // Falls back to the default scope when the operation list provides none.
            val scope = service?.getScope(operationId) ?: "t2_a:sto_events"
            // The token is requested for this scope and for the VIN taken from the same operation
            // list.
            return MBBAuthProvider(
                connector.authenticationManager,
                scope,
                operationList.vin
            )
        }
}
