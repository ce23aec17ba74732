/*
 * Polls the job status of one plug-and-charge action. It GETs the package endpoint extended with
 * jobstatus/<action id>, sending the authorization headers that the base request passes in. The
 * reply becomes a new PlugAndChargeAction that keeps the pending id of the action it was asked
 * about. Accepted and not-found are both listed as expected replies, and a not-found reply yields
 * null instead of an action.
 */
package technology.cariad.cat.mbb.plugandcharge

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

class GetJobStatusRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    private val action: PlugAndChargeAction
) : RequestWithServiceIdAndOperationId<PlugAndChargeAction?>(
    mbbConnector = mbbConnector,
    operationList = operationList
) {

    override val baseUri: Uri
        get() = connector.malBaseUrl

    override val endpoint: MBBEndpoint
        get() = technology.cariad.cat.mbb.plugandcharge.endpoint

    /**
     * The path segment comes from action.id, so an action with id 42 queries jobstatus/42 below
     * the endpoint passed in.
     */
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = baseUri,
            endpoint = mbbEndpoint.appendPath("jobstatus/${action.id}")
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()

    override val serviceId: ServiceId
        get() = ServiceId.pnc

    override val operationId: OperationId
        get() = OperationId.G_JOBSTATUS

    override fun parseResponse(httpResponse: HttpResponse): PlugAndChargeAction? {
        // A 404 means there is no job to report, so callers get null and the body is never parsed.
        if (httpResponse.status == HttpStatus.notFound) {
            return null
        }
        // The response does not supply pendingId; it is copied from the polled action, so each
        // poll stays linked to the same pending operation.
        return PlugAndChargeAction(
            jsonObject = httpResponse.jsonObject,
            pendingId = action.pendingId
        )
    }

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.accepted,
            HttpStatus.notFound
        )

}
