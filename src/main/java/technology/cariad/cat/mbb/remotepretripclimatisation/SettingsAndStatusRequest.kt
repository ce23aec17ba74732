/*
 * Requests the remote pre-trip climatisation report over HTTP and turns the response into a
 * RemotePretripClimatisationReport or null. The base class supplies the base URI, endpoint and
 * authorization headers to buildRequest, which issues a GET on the endpoint path extended by
 * "climater". parseResponse then maps a 204 to null and any other body to a report. The expected
 * statuses, service ID and operation ID are fixed here for the base request flow.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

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

internal class SettingsAndStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<RemotePretripClimatisationReport?>(mbbConnector, operationList) {

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest =
        MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint.appendPath("climater")
        ).setAuthorizationHeaders(authorizationHeaders).build()

    // A "no content" response carries no report
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse) =
        if (HttpStatus.noContent == httpResponse.status) {
            null
        } else {
            // Every status other than 204 is parsed from the JSON body, and a malformed body
            // surfaces as JSONException or UnrecognizedResponseException.
            RemotePretripClimatisationReport(httpResponse.jsonObject)
        }

    /**
     * A fresh array is built on each read, and 204 and 200 are the only listed statuses, matching
     * the two branches of parseResponse.
     */
    override val expectedStatuses get() = arrayOf(
        HttpStatus.noContent,
        HttpStatus.ok
    )

    override val baseUri get() = connector.falBaseUrl
    /**
     * The name is fully qualified because an unqualified endpoint inside this getter would resolve
     * to this property and recurse without end.
     */
    override val endpoint get() = climatisationEndpoint
    override val serviceId get() = ServiceId.rclima
    override val operationId get() = OperationId.G_DATA
}
