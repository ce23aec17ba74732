/*
 * Polls the status of a heating action already issued, with a GET to the action's status path
 * under the FAL base URL, in the timerProgramming service and the gRqstatAlt operation.
 * parseResponse returns a copy of the action it was built with, with only state and error replaced
 * from the reply.
 */
package technology.cariad.cat.mbb.remoteheating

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
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.optIntOrNull

internal class StatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: HeatingAction
) : RequestWithServiceIdAndOperationId<HeatingAction>(mbbConnector, operationList) {

    /**
     * @see [Request.baseUri]
     */
    override val baseUri: Uri
        get() = connector.falBaseUrl

    /**
     * @see [Request.endpoint]
     */
    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.remoteheating.endpoint

    /**
     * @see [Request.serviceId]
     */
    override val serviceId: ServiceId
        get() = ServiceId.rheating

    /**
     * @see [Request.buildRequest]
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // action.id is placed directly in the path, so the action passed in must carry the id of
        // the request being queried. Only authorization headers are added, and there is no body.
        return MBBHttpRequestBuilder(
            connector,
            Method.get,
            baseUri,
            mbbEndpoint.appendPath("requests/${action.id}/status")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    /**
     * @see [RequestWithServiceIdAndOperationId.operationId]
     */
    override val operationId get() = OperationId.G_RQSTAT_ALT1

    /**
     * @see [Request.parseResponse]
     */
    override fun parseResponse(httpResponse: HttpResponse): HeatingAction {
        // With org.json, getJSONObject throws if requestStatusResponse is missing or is not an
        // object, so such a body fails to parse and does not return an unchanged action.
        val statusResponse =
            httpResponse.jsonObject.getJSONObject("requestStatusResponse")

        // copy keeps every other field of the original action. status is decoded into the state
        // enum. A missing error field leaves error null, while a code such as 3 goes through
        // toHeatingActionError.
        return action.copy(
            state = statusResponse.decodeStringEnum("status"),
            error = statusResponse.optIntOrNull("error")?.toHeatingActionError()
        )
    }
}
