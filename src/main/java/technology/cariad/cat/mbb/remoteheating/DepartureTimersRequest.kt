/*
 * Sends a full set of departure timers plus the heater mode to the vehicle as a pending action.
 * buildRequest posts the body from buildJsonBody to the endpoint's action path, and only 202
 * Accepted is listed as an expected status. parseAction wraps the response JSON as a SET_TIMERS
 * HeatingAction. The body uses the same departureTimers path that DepartureTimersReport reads from
 * status JSON.
 */
package technology.cariad.cat.mbb.remoteheating

import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.putCollection
import technology.cariad.cat.utility.extensions.putString

class DepartureTimersRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val timers: Map<TimerId, DepartureTimer>,
    val heaterMode: HeaterMode,
    val securityToken: String?,
    val supportsUTCDateFormat: Boolean
): PendingActionRequest<HeatingAction>(mbbConnector, operationList) {

    override val baseUri: Uri get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint get() = technology.cariad.cat.mbb.remoteheating.endpoint

    override val serviceId: ServiceId get() = ServiceId.rheating

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest {
        // Push token and security token are sent with this call, unlike the status query in
        // HeatingReportRequest, which sets neither.
        return MBBHttpRequestBuilder(connector, Method.post, baseUri, mbbEndpoint.appendPath("action"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludePushToken(true)
            .setSecurityToken(securityToken = securityToken)
            .setJsonObjectBody(buildJsonBody())
            .build()
    }

    /**
     * Derived from the timer map on each read, so it always follows the timers this request
     * carries.
     */
    override val operationId: OperationId get() = timers.operationId()

    override val expectedStatuses: Array<HttpStatus> get() = arrayOf(HttpStatus.accepted)

    fun buildJsonBody(): JSONObject {
        // Each timer is written with its map key as the id and with this request's
        // supportsUTCDateFormat flag; list order follows the map's iteration order.
        val jsonTimers = timers.map {
            it.value.serializeWithId(timerId = it.key, supportsUTCDateFormat)
        }

        // Both values nest under performAction/departureTimers: the list goes at departureTimer
        // and the mode's string value at heaterMode.
        return JSONObject()
            .putCollection(
                jsonTimers,
                "performAction", "departureTimers", "departureTimer"
            )
            .putString(
                heaterMode.value,
                "performAction", "departureTimers", "heaterMode"
            )
    }

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseAction(httpResponse: HttpResponse): HeatingAction {
        // No status is parsed here; the raw response JSON is kept inside the action.
        return HeatingAction(
            type = HeatingAction.Type.SET_TIMERS,
            json = httpResponse.jsonObject
        )
    }

}
