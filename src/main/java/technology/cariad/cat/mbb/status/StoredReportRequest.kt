/*
 * Fetches the stored vehicle status report with a GET on the shared status endpoint plus "status",
 * always sending a German Accept-Language header. A 204 reply yields null, and a 200 body is
 * turned into a StatusReport from its nested StoredVehicleDataResponse object.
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
import technology.cariad.cat.utility.extensions.getObjectInstance

/**
 * Holds all necessary information to request the stored status report.
 *
 * @param mbbConnector The MBBConnector providing all configurations and system specific helpers.
 * @param operationList The operation list used to authenticate this request.
 */
class StoredReportRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<StatusReport?>(mbbConnector, operationList) {
    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.status.endpoint

    override val serviceId: ServiceId
        get() = ServiceId.statusReport

    /**
     * The path is appended to whatever endpoint is passed in, so the shared endpoint becomes
     * bs/vsr/v1/{brand}/{country}/vehicles/{vin}/status.
     */
    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint.appendPath("status"))
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(Header.acceptLanguage, "de-DE")
            .build()

    override val operationId: OperationId
        get() = OperationId.G_SVDATA

    /**
     * Both 200 and 204 are accepted, so a vehicle with no stored report is not handled as a
     * failure but reaches parseResponse.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.ok, HttpStatus.noContent)

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): StatusReport? {
        // A 204 carries no body, so this check must come before jsonObject is read.
        if (httpResponse.status == HttpStatus.noContent) return null
        // Only the StoredVehicleDataResponse object is passed on, and
        // StatusReport.fromJsonObject builds the result from it. The declared exceptions
        // cover a body that does not decode.
        return httpResponse.jsonObject.getObjectInstance(
            "StoredVehicleDataResponse"
        ) { StatusReport.fromJsonObject(it) }
    }
}
