/*
 * Fetches the current vehicle tracking status with an authorised GET and turns the response body
 * into a VehicleTrackingStatus. The base request supplies the connector, the operation list and
 * the authorization headers; this class only fixes the endpoint, the HTTP method and how the
 * response is parsed.
 */
package technology.cariad.cat.mbb.vehicletracking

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
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class VehicleTrackingStatusRequest(mbbConnector: MBBConnector, operationList: OperationList) :
    VehicleTrackingAuthorizedRequest<VehicleTrackingStatus>(mbbConnector, operationList) {
    /**
     * The braced parts brand, country and vin stay as placeholders in this template; this class
     * does not fill them in.
     */
    override val endpoint: MBBEndpoint
        get() = MBBEndpoint("vts/fal/v1/{brand}/{country}/vehicles/{vin}")

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>,
    ): HttpRequest =
        MBBHttpRequestBuilder(connector, Method.get, baseUri, mbbEndpoint)
            .setAuthorizationHeaders(authorizationHeaders)
            .build()

    /**
     * gVTSSTATUS is the same operation the service names as its report operationId.
     */
    override val operationId: OperationId
        get() = OperationId.G_VTSSTATUS

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): VehicleTrackingStatus {
        // The status sits under the vtsStatus key, and that object goes to the JSONObject
        // constructor, which accepts systemState only as a string.
        return httpResponse.jsonObject.getObjectInstance("vtsStatus") {
            VehicleTrackingStatus(
                jsonObject = it,
            )
        }
    }
}
