/*
 * Sends a POST for a vehicle status report and turns the reply into a VehicleStatusReportAction.
 * It gives the PendingActionRequest base class the base URL, endpoint, service id and operation
 * id, builds the request in buildRequest, and parses the response in parseAction. includePushToken
 * goes both to the request builder and to the resulting action.
 */
package technology.cariad.cat.mbb.status

import android.net.Uri
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.mbb.status.endpoint as vehicleStatusReportEndpoint

class CurrentReportRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val includePushToken: Boolean
) : PendingActionRequest<VehicleStatusReportAction>(mbbConnector, operationList) {
    /**
     * The getter reads the connector on every access, so a changed falBaseUrl is picked up without
     * building a new request object.
     */
    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = vehicleStatusReportEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.statusReport

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The path segment "requests" is appended to the endpoint passed in as mbbEndpoint, not to
        // the endpoint property, so whatever endpoint the caller hands over is the one extended.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.post,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("requests")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludePushToken(includePushToken)
            .addHeader(Header.acceptLanguage, "de-DE")
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.G_CVDATA

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.accepted)

    override fun parseAction(httpResponse: HttpResponse): VehicleStatusReportAction {
        return VehicleStatusReportAction(httpResponse.jsonObject, includePushToken)
    }
}
