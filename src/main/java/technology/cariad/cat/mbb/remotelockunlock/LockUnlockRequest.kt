/*
 * Sends a lock or unlock command as a POST to the shared endpoint, with the action type's value as
 * the last path segment. The request carries the optional security token and asks for the push
 * token to be included. Only 202 Accepted is expected. The body is parsed into a LockUnlockAction
 * tagged with the requested type, and that action can later be passed to
 * LockUnlockActionStatusRequest to follow its progress.
 */
package technology.cariad.cat.mbb.remotelockunlock

import android.net.Uri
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

class LockUnlockRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val lockUnlockActionType: LockUnlockAction.Type,
    private val securityToken: String?
) : PendingActionRequest<LockUnlockAction>(mbbConnector, operationList) {

    override val baseUri get() = connector.falBaseUrl

    override val endpoint get() = technology.cariad.cat.mbb.remotelockunlock.endpoint

    override val serviceId get() = ServiceId.rlu

    /**
     * The type's value becomes the final path segment, so LOCK and UNLOCK reach different URLs
     * under the same endpoint.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>,
    ): HttpRequest = MBBHttpRequestBuilder(
        mbbConnector = connector,
        method = Method.post,
        baseUri = baseUri,
        endpoint = mbbEndpoint.appendPath(lockUnlockActionType.value),
    ).setAuthorizationHeaders(authorizationHeaders)
        .setSecurityToken(securityToken)
        .setIncludePushToken(true)
        .build()

    /**
     * The when is exhaustive over LockUnlockAction.Type, so adding a type fails to compile until
     * it is given an operation id here.
     */
    override val operationId get() = when (lockUnlockActionType) {
        LockUnlockAction.Type.LOCK -> OperationId.LOCK
        LockUnlockAction.Type.UNLOCK -> OperationId.UNLOCK
    }

    /**
     * The type comes from this request rather than the response, so the action always carries the
     * requested operation.
     */
    override fun parseAction(httpResponse: HttpResponse) = LockUnlockAction(
        type = lockUnlockActionType,
        jsonObject = httpResponse.jsonObject
    )

    override val expectedStatuses get() = arrayOf(HttpStatus.accepted)
}
