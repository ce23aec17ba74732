/*
 * Sends the request that stops remote heating and maps the response to a quick-stop HeatingAction.
 * It follows the same PendingActionRequest overrides as the start request, including the shared
 * endpoint and the action path segment. It has no duration, so its body only switches the
 * quickstop entry off.
 */
package technology.cariad.cat.mbb.remoteheating

import android.net.Uri
import org.json.JSONObject
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.remoteheating.endpoint as remoteHeatingEndpoint
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.putBoolean

internal class QuickStopRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val securityToken: String?,
) : PendingActionRequest<HeatingAction>(
    mbbConnector, operationList
) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = remoteHeatingEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.rheating

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>,
    ): HttpRequest {
        // Uses the same POST to the action segment, carrying the security token and a push token.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.post,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("action")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setSecurityToken(securityToken)
            .setIncludePushToken(true)
            .setJsonObjectBody(buildBody())
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.P_QSTOPACT

    /**
     * active is always false here, under the performAction and quickstop keys, with no other
     * field.
     */
    internal fun buildBody(): JSONObject {
        return JSONObject()
            .putBoolean(false, "performAction", "quickstop", "active")
    }

    override fun parseAction(httpResponse: HttpResponse): HeatingAction {
        // The QUICK_STOP type tells this action apart from a start in the coordinator and in push
        // matching.
        return HeatingAction(HeatingAction.Type.QUICK_STOP, httpResponse.jsonObject)
    }

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.accepted)

}
