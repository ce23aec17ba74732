/*
 * Sends a DELETE for the vehicle's valet alert definition and turns the backend's reply into a
 * pending AlertAction. As a PendingActionRequest, it supplies the base URI, path, identifiers and
 * accepted statuses. The base class sends the request and calls back into buildRequest,
 * parseAction and mapErrorPayload. A 202 reply carries an action for the service to track, while a
 * 204 reply yields no action.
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
import technology.cariad.cat.mbb.MBBJsonServerError
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class ValetAlertDeleteDefinitionRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList
) : PendingActionRequest<AlertAction?>(mbbConnector, operationList) {
    override val baseUri: Uri
        get() = connector.falBaseUrl

    override val endpoint: MBBEndpoint
        get() = valetAlertEndpoint

    override val serviceId: ServiceId
        get() = ServiceId.valetAlert

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The resource name "valetAlertDefinition" is appended to the shared valet alert endpoint,
        // and the push token is sent alongside the authorization headers.
        return MBBHttpRequestBuilder(connector, Method.delete, baseUri, mbbEndpoint.appendPath("valetAlertDefinition"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludePushToken(true)
            .build()
    }

    override val operationId: OperationId
        get() = OperationId.D_DEF

    /**
     * Only a 202 Accepted response is decoded, into an action of type DELETE_DEFINITION. Any other
     * status, such as 204 No Content, gives null, so no action is tracked.
     */
    override fun parseAction(httpResponse: HttpResponse): AlertAction? =
        if (HttpStatus.accepted == httpResponse.status) {
            httpResponse.jsonObject.getObjectInstance("valetAlertDefinition") {
                decodeDeleteAction(
                    it
                )
            }
        } else {
            null
        }

    /**
     * Both statuses count as success, and parseAction tells them apart.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.noContent, HttpStatus.accepted)

    /**
     * A 409 Conflict with error code "valetalert.bs.concurrentlist" becomes
     * RemotePendingActionRunning, carrying the server's pending action code and this request's
     * error context. Every other payload falls back to the base mapping.
     */
    override fun mapErrorPayload(errorPayloadType: MBBJsonServerError): MBBError? {
        with(errorPayloadType) {
            return if (HttpStatus.conflict == httpStatus &&
                "valetalert.bs.concurrentlist" == errorCode
            ) {
                MBBError.RemotePendingActionRunning(pendingActionCode, this@ValetAlertDeleteDefinitionRequest.errorContext)
            } else {
                super.mapErrorPayload(errorPayloadType)
            }
        }
    }

    private companion object {
        private fun decodeDeleteAction(it: JSONObject) = AlertAction(
            type = AlertAction.Type.DELETE_DEFINITION,
            it
        )
    }
}
