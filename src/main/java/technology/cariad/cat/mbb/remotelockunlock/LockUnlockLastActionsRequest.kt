/*
 * Fetches the list of recent lock/unlock actions for the vehicle with a GET to the endpoint plus
 * actions. The response is decoded into LockUnlockVehicleAction items. Both 200 and 204 count as
 * success.
 */
package technology.cariad.cat.mbb.remotelockunlock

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
import technology.cariad.cat.utility.extensions.decodeListInstantiatedOrNull

class LockUnlockLastActionsRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
) : RequestWithServiceIdAndOperationId<List<LockUnlockVehicleAction>>(
    mbbConnector, operationList
) {

    override val baseUri get() = connector.falBaseUrl

    override val endpoint get() = technology.cariad.cat.mbb.remotelockunlock.endpoint

    override val serviceId get() = ServiceId.rlu

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>,
    ): HttpRequest = MBBHttpRequestBuilder(
        mbbConnector = connector,
        method = Method.get,
        baseUri = baseUri,
        endpoint = mbbEndpoint.appendPath("actions"),
    ).setAuthorizationHeaders(authorizationHeaders)
        .build()

    override val operationId get() = OperationId.G_LACT

    /**
     * A 204 No Content reply has no body and returns an empty list right away. Otherwise each
     * element under actionsResponse.actions.action is built with LockUnlockVehicleAction. If that
     * path is missing the decoder yields null, and the trailing elvis, which applies to the whole
     * if expression, turns it into an empty list. Callers therefore never receive null.
     */
    override fun parseResponse(httpResponse: HttpResponse) = if (HttpStatus.noContent == httpResponse.status) {
        listOf()
    } else {
        httpResponse.jsonObject.decodeListInstantiatedOrNull(
            "actionsResponse",
            "actions", "action",
            instantiate = { LockUnlockVehicleAction(it) }
        )?.toList()
    } ?: listOf()

    /**
     * Lists 204 alongside 200 because parseResponse treats an empty reply as a valid, empty
     * result.
     */
    override val expectedStatuses get() = arrayOf(HttpStatus.noContent, HttpStatus.ok)
}
