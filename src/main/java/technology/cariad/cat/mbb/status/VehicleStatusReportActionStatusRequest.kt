/*
 * Polls the job status of an earlier status-report action with a GET on the shared endpoint plus
 * requests/{action.id}/jobstatus. A 200 body is decoded into a State from
 * requestStatusResponse.status. A 404 is accepted and turned into null, which matches the null
 * that NOT_FOUND gives in toPendingStatus.
 */
package technology.cariad.cat.mbb.status

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.Header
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
import technology.cariad.cat.utility.extensions.decodeStringEnum

/**
 * Holds all necessary information to query the status of an action.
 *
 * @param mbbConnector The MBBConnector providing all configurations and system specific helpers.
 * @param operationList The list of services with corresponding operations of all vehicles
 * relevant for the ongoing session.
 * @property action The action to query the status for.
 */
class VehicleStatusReportActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: VehicleStatusReportAction
) : RequestWithServiceIdAndOperationId<VehicleStatusReportAction.State?>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {
    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.status.endpoint

    override val serviceId: ServiceId
        get() = ServiceId.statusReport

    /**
     * The action id is placed straight into the path text. For example, an id of 42 gives
     * bs/vsr/v1/{brand}/{country}/vehicles/{vin}/requests/42/jobstatus on the shared endpoint.
     */
    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest = MBBHttpRequestBuilder(
        mbbConnector = connector,
        method = Method.get,
        baseUri = baseUri,
        endpoint = mbbEndpoint.appendPath("requests/${action.id}/jobstatus")
    )
        .setAuthorizationHeaders(authorizationHeaders)
        .addHeader(Header.acceptLanguage, "de-DE")
        .build()

    override val operationId: OperationId
        get() = OperationId.G_CVDATAID

    /**
     * 404 is listed as acceptable so that an unknown job reaches parseResponse as a normal result
     * instead of failing the request.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.ok,
            HttpStatus.notFound
        )

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): VehicleStatusReportAction.State? {
        // A 404 is answered before the body is read, because no JSON is decoded for it.
        if (httpResponse.status == HttpStatus.notFound) return null
        // The state string is taken from the nested requestStatusResponse.status path and matched
        // against the State names. The declared exceptions cover a body that does not decode.
        return httpResponse.jsonObject.decodeStringEnum<VehicleStatusReportAction.State>("requestStatusResponse",
            "status"
        ) as VehicleStatusReportAction.State
    }
}
