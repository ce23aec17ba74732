/*
 * Fetches the vehicle's heating status with a GET on the endpoint's status path, under the
 * timerProgramming service and the gStat operation. parseResponse turns a 204 into null. Otherwise
 * it decodes the statusResponse object into a HeatingReport and passes on the date-format flag.
 */
package technology.cariad.cat.mbb.remoteheating

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

class HeatingReportRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val supportsUTCDateFormat: Boolean
) : RequestWithServiceIdAndOperationId<HeatingReport?>(mbbConnector, operationList) {

    /**
     * Uses the same base URL, endpoint and service as DepartureTimersRequest, so the read and the
     * write address the same timer service.
     */
    override val baseUri: Uri get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint get() = technology.cariad.cat.mbb.remoteheating.endpoint

    override val serviceId: ServiceId get() = ServiceId.rheating

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest {
        return MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("status"))
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override val operationId: OperationId get() = OperationId.G_STAT

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): HeatingReport? {
        // 204 No Content is listed as expected and means no report is available, so null is
        // returned without reading the body.
        if (httpResponse.status == HttpStatus.noContent) {
            return null
        }

        // Unlike the optional fields inside HeatingReport, statusResponse is looked up with
        // getObjectInstance as a required object.
        return httpResponse.jsonObject.getObjectInstance("statusResponse") {
            HeatingReport(it, supportsUTCDateFormat)
        }
    }

    override val expectedStatuses: Array<HttpStatus> get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)

}
