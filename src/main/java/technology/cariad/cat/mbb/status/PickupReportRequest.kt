/*
 * Polls the status of an earlier vehicle-data request, identified by actionId, and turns the reply
 * into an InstrumentClusterReport. The overrides supply what the shared request base needs: the
 * endpoint, service and operation ids, the base URI, how to build the HTTP request and how to
 * parse the response. The connector and operation list passed in go straight to that base class.
 */
package technology.cariad.cat.mbb.status

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.Header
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
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.mbb.status.endpoint as vehicleStatusEndpoint

class PickupReportRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val actionId: String
) : RequestWithServiceIdAndOperationId<InstrumentClusterReport>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {
    override val endpoint = vehicleStatusEndpoint

    override val serviceId = ServiceId.mobileKeySales

    /**
     * Because this is a getter, the connector's current base URL is read each time instead of
     * being captured once.
     */
    override val baseUri: Uri
        get() = connector.falBaseUrl

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // Builds a GET to the endpoint path extended with requests/{actionId}/status, so actionId
        // must be the id returned when the request was issued.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("requests/${actionId}/status")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(Header.acceptLanguage, "de-DE")
            .build()
    }

    override val operationId = OperationId.G_CVDATAID

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): InstrumentClusterReport {
        // Unwraps the CurrentVehicleDataByRequestResponse object and passes it to the raw-response
        // constructor, so refreshTime becomes the time of parsing.
        return InstrumentClusterReport(jsonObject = httpResponse.jsonObject.getObjectPath("CurrentVehicleDataByRequestResponse"))
    }
}
