/*
 * Fetches the current state of a previously sent departure timer action with a GET on
 * timer/actions/{id}. It uses the same template and service id as ActionRequest but the gJobstatus
 * operation id. A 200 response is parsed into an updated action. 204 and 404 are expected and
 * yield null, so callers must treat null as "no status available".
 */
package technology.cariad.cat.mbb.remotedeparturetime

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId
import technology.cariad.cat.utility.extensions.getObjectInstance

internal class RemoteDepartureTimeActionStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val action: RemoteDepartureTimeAction
) : RequestWithServiceIdAndOperationId<RemoteDepartureTimeAction?>(
    mbbConnector,
    operationList
) {
    override val baseUri: Uri get() = connector.falBaseUrl
    override val endpoint: MBBEndpoint get() = technology.cariad.cat.mbb.remotedeparturetime.endpoint
    override val serviceId: ServiceId get() = ServiceId.timerProgramming

    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {
        // For an action id "abc" this gives ".../vehicles/{vin}/timer/actions/abc". The GET sends
        // no body, push token or security token.
        val statusEndpoint = mbbEndpoint.appendPath("timer/actions/${action.id}")
        return MBBHttpRequestBuilder(connector, Method.get, baseUri, statusEndpoint)
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override val operationId: OperationId get() = OperationId.G_JOBSTATUS

    override fun parseResponse(httpResponse: HttpResponse): RemoteDepartureTimeAction? =
        when (httpResponse.status) {
            HttpStatus.noContent -> null
            HttpStatus.notFound -> null
            else -> httpResponse.jsonObject.getObjectInstance(
                "action") {
                // The status response has no type, so the stored action's type is carried over.
                RemoteDepartureTimeAction(
                    jsonObject = it,
                    actionType = action.type,
                )
            }
        }

    /**
     * Keep this list in step with parseResponse: every status listed here except OK maps to null
     * there.
     */
    override val expectedStatuses: Array<HttpStatus> get() =
        arrayOf(HttpStatus.ok, HttpStatus.noContent, HttpStatus.notFound)
}
