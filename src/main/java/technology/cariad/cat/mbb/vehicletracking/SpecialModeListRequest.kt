/*
 * Fetches the vehicle's special modes with an authorized GET to the specialModes path under the
 * vehicle tracking endpoint. It parses the response body into a SpecialModeList. The base class
 * supplies the base URI, endpoint, service id and error mapping; this class adds only the path,
 * operation id and parser.
 */
package technology.cariad.cat.mbb.vehicletracking

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList

internal class SpecialModeListRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
) : VehicleTrackingAuthorizedRequest<SpecialModeList>(mbbConnector, operationList) {

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest = MBBHttpRequestBuilder(
        connector,
        Method.get,
        baseUri,
        mbbEndpoint.appendPath("specialModes")
    ).setAuthorizationHeaders(authorizationHeaders).build()

    override val operationId get() = OperationId.P_VTSSPECIALMODES

    override fun parseResponse(
        httpResponse: HttpResponse
    ): SpecialModeList {
        // Uses the server-shape constructor, which reads vtsSpecialModeList rather than the
        // serialized specialModes key.
        return SpecialModeList(httpResponse.jsonObject)
    }

}
