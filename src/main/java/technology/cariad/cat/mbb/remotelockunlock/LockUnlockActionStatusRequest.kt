/*
 * Polls the current status of a single, previously started lock/unlock action. The overrides
 * supply the base URL, the shared endpoint, the service id and the operation id. buildRequest adds
 * the action's status path to a GET, and parseResponse folds the reply into a copy of that same
 * action.
 */
package technology.cariad.cat.mbb.remotelockunlock

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.optIntPath

class LockUnlockActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val lockUnlockAction: LockUnlockAction,
) : RequestWithServiceIdAndOperationId<LockUnlockAction>(
    mbbConnector, operationList
) {

    override val baseUri get() = connector.falBaseUrl

    override val endpoint get() = technology.cariad.cat.mbb.remotelockunlock.endpoint

    override val serviceId get() = ServiceId.rlu

    /**
     * The action id goes into the path, so an action with id 42 is queried at the endpoint plus
     * requests/42/status.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>,
    ): HttpRequest = MBBHttpRequestBuilder(
        mbbConnector = connector,
        method = Method.get,
        baseUri = baseUri,
        endpoint = mbbEndpoint.appendPath("requests/${lockUnlockAction.id}/status"),
    ).setAuthorizationHeaders(authorizationHeaders)
        .build()

    override val operationId get() = OperationId.G_RQSTAT

    /**
     * copy keeps every field of the original action except state and error. state is decoded from
     * the status string. A missing error gives null, and so does error 1 through fromValue, while
     * error 9 gives the shared error9 instance.
     */
    override fun parseResponse(httpResponse: HttpResponse): LockUnlockAction {
        val requestStatusResponse = httpResponse.jsonObject.getObjectPath("requestStatusResponse")
        return lockUnlockAction.copy(
            state = requestStatusResponse.decodeStringEnum("status"),
            error = requestStatusResponse.optIntPath("error")?.fromValue(),
        )
    }
}
