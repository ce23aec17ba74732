/*
 * Requests the mobile key service status view and turns the reply into a MobileKeyServiceStatus.
 * The base request class calls these overrides to pick the base URI, the endpoint, the mobile key
 * sales service id and the service status view operation id. It then builds a GET and parses the
 * result.
 */
package technology.cariad.cat.mbb.mobilekey

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class MobileKeyServiceStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : RequestWithServiceIdAndOperationId<MobileKeyServiceStatus>(
    mbbConnector,
    operationList
) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = vehicleEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.mobileKeySales

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The request is an authorised GET on view/servicestatus, appended to the vehicle
        // endpoint.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("view/servicestatus")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.G_SERVICESTATUSVIEW

    /**
     * Uses the JSONObject constructor, which expects the server shape nested under
     * serviceStatusMobileKey, not the flat shape produced by serialize.
     */
    override fun parseResponse(httpResponse: HttpResponse): MobileKeyServiceStatus {
        return MobileKeyServiceStatus(httpResponse.jsonObject)
    }
}
