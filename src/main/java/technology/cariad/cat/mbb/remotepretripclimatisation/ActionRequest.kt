/*
 * Sends a climatisation action to the vehicle service as a pending action request and turns the
 * service's reply into a RemotePretripClimatisationAction. The base class drives the flow: it
 * takes baseUri, endpoint and serviceId from here, asks buildRequest for the HTTP request, and
 * hands the response to parseAction.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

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
import technology.cariad.cat.utility.extensions.putObjectOmitNull
import technology.cariad.cat.utility.extensions.putString

/**
 * climaterSettings may be null, and then the body carries only the action type. securityToken is
 * passed to the request builder as given.
 */
internal class ActionRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val actionType: RemotePretripClimatisationActionType,
    override val operationId: OperationId,
    private val climaterSettings: ClimaterSettings?,
    private val securityToken: String?
) : PendingActionRequest<RemotePretripClimatisationAction>(mbbConnector, operationList) {

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = climatisationEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.rclima

    /**
     * Posts to the endpoint extended by climater/actions. The push token is always included, and
     * the JSON body is built again on every call.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.post,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("climater/actions")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setSecurityToken(securityToken)
            .setIncludePushToken(true)
            .setJsonObjectBody(
                buildBody()
            )
            .build()

    /**
     * Nests both values under action, giving a shape like {"action":{"type":...,
     * "settings":{...}}}, where settings is the service-shape JSON from ClimaterSettings.toJson.
     */
    private fun buildBody(): JSONObject {
        return JSONObject()
            .putString(
                actionType.value,
                "action", "type"
            )
            .putObjectOmitNull(
                jsonObject = climaterSettings?.toJson(),
                "action", "settings"
            )
    }

    /**
     * The action type is copied from this request, not read from the response, so the result
     * always reports the type that was sent.
     */
    override fun parseAction(httpResponse: HttpResponse): RemotePretripClimatisationAction {
        return httpResponse.jsonObject.getObjectInstance(
            "action"
        ) {
            RemotePretripClimatisationAction(
                jsonObject = it,
                actionType = actionType
            )
        }
    }

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.accepted)
}
