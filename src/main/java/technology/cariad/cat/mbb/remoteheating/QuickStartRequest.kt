/*
 * Sends the request that starts remote heating for a given duration and turns the response into a
 * quick-start HeatingAction. As a PendingActionRequest it supplies base URI, endpoint, service and
 * operation ids and accepted statuses as overrides. buildRequest joins these with the
 * authorization headers, security token, push token and the JSON body from buildBody.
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
import technology.cariad.cat.utility.extensions.putInteger
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit
import kotlin.math.roundToInt

internal class QuickStartRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val climatisationDuration: TimeMeasurement,
    val securityToken: String?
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
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // Posts to the action segment appended to the endpoint passed in, so start and stop share
        // one endpoint template.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.post,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("action")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludePushToken(true)
            .setSecurityToken(securityToken)
            .setJsonObjectBody(buildBody())
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.P_QSACT

    /**
     * Both values sit under the same leading keys performAction and quickstart, and active is
     * always true here. The duration is sent in whole minutes, so a conversion of 1.5 minutes is
     * sent as 2 and 1.4 minutes as 1.
     */
    internal fun buildBody(): JSONObject {
        return JSONObject()
            .putBoolean(true, "performAction", "quickstart", "active")
            .putInteger(
                climatisationDuration.convertTo(TimeUnit.MINUTE).roundToInt(),
                "performAction", "quickstart", "climatisationDuration"
            )
    }

    override fun parseAction(httpResponse: HttpResponse): HeatingAction {
        // The action is typed QUICK_START and built from the response's JSON object.
        return HeatingAction(HeatingAction.Type.QUICK_START, httpResponse.jsonObject)
    }

    /**
     * Only 202 Accepted counts as success, since the outcome is followed up as a pending action.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.accepted)

}
