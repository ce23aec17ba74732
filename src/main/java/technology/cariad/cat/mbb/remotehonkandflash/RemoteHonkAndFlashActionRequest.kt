/*
 * Starts a honk-and-flash action by POSTing the service request as JSON to the honkAndFlash path
 * under the FAL base URL, in the remoteHonkAndFlash service and the pVreq operation. Only a 202
 * Accepted reply is expected. parseAction reads the honkAndFlashRequest object into a
 * RemoteHonkAndFlashAction, whose id is what the status request places in its polling path.
 */
package technology.cariad.cat.mbb.remotehonkandflash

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

internal class RemoteHonkAndFlashActionRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val serviceRequest: ServiceRequest,
    private val securityToken: String?
) : PendingActionRequest<RemoteHonkAndFlashAction>(mbbConnector, operationList) {

    /**
     * @see [Request.baseUri]
     */
    override val baseUri: Uri
        get() = connector.falBaseUrl

    /**
     * @see [Request.endpoint]
     */
    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.remotehonkandflash.endpoint

    /**
     * @see [Request.serviceId]
     */
    override val serviceId: ServiceId
        get() = ServiceId.rhonk

    /**
     * @see [Request.buildRequest]
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // Besides authorization headers, the request asks for the push token and adds the security
        // token, which may be null. The body is rebuilt from serviceRequest on every call.
        return MBBHttpRequestBuilder(connector, Method.post, baseUri, mbbEndpoint.appendPath("honkAndFlash"))
            .setAuthorizationHeaders(authorizationHeaders)
            .setIncludePushToken(true)
            .setSecurityToken(securityToken)
            .setJsonObjectBody(buildBody())
            .build()
    }

    /**
     * @see [RequestWithServiceIdAndOperationId.operationId]
     */
    override val operationId: OperationId get() = OperationId.P_VREQ

    /**
     * Returns the same JSON that buildRequest sends, produced by serviceRequest.toRequestBody.
     */
    fun buildBody(): JSONObject {
        return serviceRequest.toRequestBody()
    }

    /**
     * @see [PendingActionRequest.parseAction]
     */
    override fun parseAction(httpResponse: HttpResponse): RemoteHonkAndFlashAction {
        // The response must hold a honkAndFlashRequest object, which is handed to the
        // RemoteHonkAndFlashAction constructor that takes that JSON.
        return httpResponse.jsonObject.getObjectInstance("honkAndFlashRequest") { RemoteHonkAndFlashAction(it) }
    }

    /**
     * Only 202 Accepted is listed, so a plain 200 reply is not among the expected statuses for
     * starting an action.
     */
    override val expectedStatuses: Array<HttpStatus> get() = arrayOf(HttpStatus.accepted)
}
