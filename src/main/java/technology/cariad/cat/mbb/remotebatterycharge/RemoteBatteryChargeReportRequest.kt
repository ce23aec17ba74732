/*
 * Fetches the charger report with a GET to charger under the brand/country vehicle endpoint.
 * Access is checked against the same service id as the action requests, together with the GData2
 * operation. A 200 response becomes a RemoteBatteryChargeReport, and 204 No Content yields null.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class RemoteBatteryChargeReportRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<RemoteBatteryChargeReport?>(mbbConnector, operationList) {
    override val endpoint: MBBEndpoint
        get() = brandCountryEndpoint
    override val baseUri: Uri
        get() = connector.falBaseUrl
    override val operationId: OperationId
        get() = OperationId.G_DATA_ALT
    override val serviceId: ServiceId
        get() = ServiceId.batteryCharge
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.ok,
            HttpStatus.noContent
        )

    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest =
            MBBHttpRequestBuilder(
                connector,
                Method.get,
                baseUri,
                mbbEndpoint.appendPath("charger")
            )
                .setAuthorizationHeaders(authorizationHeaders)
                .build()

    /**
     * Only 204 is short-circuited to null. The other expected status, 200, is assumed to have a
     * body that the report constructor can read, with charger.settings and charger.status nested
     * under "charger".
     */
    override fun parseResponse(httpResponse: HttpResponse): RemoteBatteryChargeReport? =
            if (httpResponse.status == HttpStatus.noContent) {
                null
            } else {
                RemoteBatteryChargeReport(httpResponse.jsonObject)
            }
}
