/*
 * Sends a valet alert definition to the server as an authorized POST and turns the reply into a
 * pending alert action. The base PendingActionRequest drives the exchange. It reads endpoint,
 * baseUri, serviceId and operationId, calls buildRequest with the resolved URI and authorization
 * headers, and passes the response to parseAction. The definition is only read here, through its
 * toJson output.
 */
package technology.cariad.cat.mbb.alerts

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
import technology.cariad.cat.utility.extensions.putObject

class ValetAlertSetDefinitionRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val definition: ValetAlertDefinition
) : PendingActionRequest<AlertAction>(mbbConnector, operationList) {

    override val endpoint: MBBEndpoint
        get() = valetAlertEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.valetAlert

    override val baseUri: Uri
        get() = connector.falBaseUrl

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(connector, Method.post, baseUri, mbbEndpoint.appendPath("valetAlertDefinition"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludePushToken(true)
            .setJsonObjectBody(serializeDefinition())
            .build()

    override val operationId: OperationId
        get() = OperationId.P_DEF

    /**
     * Wraps the definition's JSON under one key, giving a body like {"valetAlertDefinition":
     * {...}}. parseAction reads the reply back under that same key.
     */
    fun serializeDefinition() =
        JSONObject().putObject(definition.toJson(), "valetAlertDefinition")

    /**
     * Takes the nested definition object from the response and records it in an action of type
     * SET_DEFINITION_LIST.
     */
    override fun parseAction(httpResponse: HttpResponse): AlertAction = httpResponse.jsonObject
        .getObjectInstance("valetAlertDefinition") {
            AlertAction(AlertAction.Type.SET_DEFINITION_LIST, it)
        }

    override val expectedStatuses: Array<HttpStatus> get() = arrayOf(HttpStatus.accepted)
}
