/*
 * Sends a departure timer action to the vehicle backend as a POST and turns the response into a
 * RemoteDepartureTimeAction. The body comes from the action type, with dates written as UTC or not
 * according to supportsUTCDateFormat. The overrides give PendingActionRequest the base URI, the
 * shared endpoint template, the batteryCharge service id and the caller's operation id. Only 202
 * ACCEPTED is listed as expected.
 */
package technology.cariad.cat.mbb.remotedeparturetime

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
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class ActionRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val actionType: RemoteDepartureTimeActionType,
    private val actionOperationId: OperationId,
    val supportsUTCDateFormat: Boolean,
    val securityToken: String?
) : PendingActionRequest<RemoteDepartureTimeAction>(
    mbbConnector,
    operationList
) {

    /**
     * The body is rebuilt from actionType on every call, so it always reflects the current date
     * format choice.
     */
    fun buildBody(): JSONObject =
        actionType.serializeWithAction(supportsUTCDateFormat = supportsUTCDateFormat)

    override val baseUri: Uri get() = connector.falBaseUrl
    override val endpoint get() = technology.cariad.cat.mbb.remotedeparturetime.endpoint
    override val serviceId get() = ServiceId.timerProgramming
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // Extends the shared template, giving for example ".../vehicles/{vin}/timer/actions".
        val actionsEndpoint = mbbEndpoint.appendPath("timer/actions")
        return MBBHttpRequestBuilder(connector, Method.post, baseUri, actionsEndpoint)
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludePushToken(true)
            .setSecurityToken(securityToken)
            .setJsonObjectBody(buildBody())
            .build()
    }

    override val operationId get() = actionOperationId
    override fun parseAction(httpResponse: HttpResponse): RemoteDepartureTimeAction =
        httpResponse.jsonObject.getObjectInstance(
            "action") {
            // The response object carries no type, so the action is tagged with the type that was
            // sent.
            RemoteDepartureTimeAction(jsonObject = it, actionType = actionType)
        }

    override val expectedStatuses: Array<HttpStatus> get() = arrayOf(HttpStatus.accepted)
}
