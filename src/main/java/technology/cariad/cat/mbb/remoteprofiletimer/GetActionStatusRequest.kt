/*
 * Asks the backend for the current status of one previously started profile-and-timer action and
 * merges the answer into that action. The base request class supplies the connector and operation
 * list. This subclass fills in the service, the operation id, a GET request aimed at the action's
 * own path, and the parsing of the reply. The action given to the constructor is both the source
 * of the id in the URL and the template for the result, so its id and type carry over unchanged.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import android.net.Uri
import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.common.RemoteAction
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.decodeIntEnumOrNull
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getObjectPath

internal class GetActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: RemoteProfileTimerAction
) : RequestWithServiceIdAndOperationId<RemoteProfileTimerAction>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {
    override val baseUri = connector.malBaseUrl
    override val endpoint = technology.cariad.cat.mbb.remoteprofiletimer.endpoint

    override val serviceId get() = ServiceId.profilesAndTimer

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // The action id becomes the last path segment, so an action with id abc is queried at the
        // timer endpoint plus actions/abc.
        return MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("actions/${action.id}")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override val operationId get() = OperationId.G_JOBSTATUS_ALT3

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): RemoteProfileTimerAction {
        val actionObject = httpResponse.jsonObject.getObjectPath("action")
        val state = actionObject.decodeStringEnum<RemoteAction.State>(propertyName = "actionState")
        val failureReason =
            actionObject.decodeIntEnumOrNull<RemoteProfileTimerActionError>(propertyName = "errorCode")

        // copy keeps id and type from the constructor's action and always replaces failureReason,
        // so a null result from the errorCode lookup clears any failure reason the action had
        // before.
        return action.copy(state = state, failureReason = failureReason)
    }
}
