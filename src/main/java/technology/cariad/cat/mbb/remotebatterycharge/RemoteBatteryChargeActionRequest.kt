/*
 * Issues a charger command by POSTing to charger/actions under the brand/country vehicle endpoint.
 * It then reads the "action" object of the reply into a RemoteBatteryChargeAction. The action type
 * and optional settings given at construction decide both the operation id checked against the
 * operation list and the JSON body. Only 202 Accepted is expected, so the returned action is one
 * still in progress. Its state can later be polled with RemoteBatteryChargeActionStatusRequest.
 */
package technology.cariad.cat.mbb.remotebatterycharge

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

class RemoteBatteryChargeActionRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val actionType: RemoteBatteryChargeActionType,
    private val settings: ChargerSettings?
) : PendingActionRequest<RemoteBatteryChargeAction>(mbbConnector, operationList) {
    override val endpoint: MBBEndpoint
        get() = brandCountryEndpoint
    override val baseUri: Uri
        get() = connector.falBaseUrl
    /**
     * START maps to one of two operations depending on whether settings were supplied. For
     * example, START with null settings checks getPStartNoset, and START with settings checks
     * getPStart. Every other supported type maps to one fixed operation.
     */
    override val operationId: OperationId
        get() = when (actionType) {
                RemoteBatteryChargeActionType.START -> {
                    if (settings == null) {
                        OperationId.P_START_NOSET
                    } else {
                        OperationId.P_START
                    }
                }
                RemoteBatteryChargeActionType.STOP -> OperationId.P_STOP
                RemoteBatteryChargeActionType.RESET_SETTINGS -> OperationId.P_RESET
                RemoteBatteryChargeActionType.REQUEST_CURRENT -> OperationId.P_CURRENT
                RemoteBatteryChargeActionType.SELECT_CHARGING_MODE -> OperationId.P_CHRGMOD
                // error() throws IllegalStateException whenever operationId is read for
                // SET_SETTINGS or ALLOW_WIRELESS_CHARGING, so a request built with either type
                // fails rather than being sent.
                RemoteBatteryChargeActionType.SET_SETTINGS -> error("SET_SETTINGS not supported in RemoteBatteryChargeActionRequest")
                RemoteBatteryChargeActionType.ALLOW_WIRELESS_CHARGING -> error("ALLOW_WIRELESS_CHARGING not supported in RemoteBatteryChargeActionRequest")
                RemoteBatteryChargeActionType.ALLOW_AUTOMATIC_PLUG_UNLOCK -> OperationId.P_QSACT
            }
    override val serviceId: ServiceId
        get() = ServiceId.batteryCharge
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.accepted)

    /**
     * The push token is included on this POST and not on the GET requests in this package.
     */
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest =
            MBBHttpRequestBuilder(
                connector,
                Method.post,
                baseUri,
                mbbEndpoint.appendPath("charger/actions")
            )
                .setAuthorizationHeaders(authorizationHeaders)
                .setIncludePushToken(true)
                .setJsonObjectBody(buildBody())
                .build()

    /**
     * Produces {"action":{"type":…,"settings":{…}}}; the "settings" entry is left out when
     * settings is null. For example, STOP without settings sends only {"action":{"type":…}}.
     */
    private fun buildBody() = JSONObject()
        .putString(actionType.value, "action", "type")
        .putObjectOmitNull(settings?.toJsonObject(), "action", "settings")

    /**
     * The type is taken from this request because the response's "action" object does not contain
     * one.
     */
    override fun parseAction(httpResponse: HttpResponse): RemoteBatteryChargeAction =
        httpResponse.jsonObject.getObjectInstance("action") { json ->
            RemoteBatteryChargeAction(json, actionType)
        }
}
