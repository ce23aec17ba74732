/*
 * Polls the current state of an earlier charger action with a GET to charger/actions/{id}, where
 * the id is the one the server returned. The response's "action" object is decoded with the stored
 * action's type, since the response lacks it. 204 No Content and 404 Not Found both count as
 * expected and produce a null result, while 200 OK produces an updated action.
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
import technology.cariad.cat.utility.extensions.getObjectInstance

class RemoteBatteryChargeActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: RemoteBatteryChargeAction
) : RequestWithServiceIdAndOperationId<RemoteBatteryChargeAction?>(mbbConnector, operationList) {
    override val endpoint: MBBEndpoint
        get() = brandCountryEndpoint
    override val baseUri: Uri
        get() = connector.falBaseUrl
    override val operationId: OperationId
        get() = OperationId.ACTION_REQUEST_STATUS
    override val serviceId: ServiceId
        get() = ServiceId.batteryCharge
    /**
     * Listing 404 here makes an unknown or expired action id come back as null instead of an error
     * status.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.ok,
            HttpStatus.noContent,
            HttpStatus.notFound
        )

    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest =
            MBBHttpRequestBuilder(
                connector,
                Method.get,
                baseUri,
                mbbEndpoint.appendPath("charger/actions/${action.id}")
            )
                .setAuthorizationHeaders(authorizationHeaders)
                .build()

    /**
     * For 204 or 404, no body is read and null is returned. Any other expected status, meaning
     * 200, must carry an "action" object.
     */
    override fun parseResponse(httpResponse: HttpResponse): RemoteBatteryChargeAction? =
        when (httpResponse.status) {
            HttpStatus.noContent,
            HttpStatus.notFound -> null
            else -> httpResponse.jsonObject.getObjectInstance("action") { json ->
                RemoteBatteryChargeAction(json, action.type)
            }
        }
}
