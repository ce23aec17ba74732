/*
 * Sends an authorized DELETE to the "history" path under the theft alarm endpoint, resolved
 * against the connector's falBaseUrl. The serviceId SecurityPinV1 and operationId DNhist tie the
 * call to an entry in the operation list passed to the constructor. Only 204 No Content is
 * expected. The response body is never read, and parsing always yields EmptyResult.
 */
package technology.cariad.cat.mbb.theftalarm

import android.net.Uri
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.mbb.rolesandrights.ServiceId

class DeleteHistoryRequest(mbbConnector: MBBConnector, operationList: OperationList): RequestWithServiceIdAndOperationId<EmptyResult>(mbbConnector, operationList) {
    override val baseUri: Uri
        get() = connector.falBaseUrl
    /**
     * Only authorization headers are added; the request carries no body and no query parameters.
     */
    override fun buildRequest(baseUri: Uri, mbbEndpoint: MBBEndpoint, authorizationHeaders: Map<String, String>): HttpRequest {
        return MBBHttpRequestBuilder(connector, Method.delete, baseUri, mbbEndpoint.appendPath("history"))
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }
    override val endpoint get() = technology.cariad.cat.mbb.theftalarm.endpoint
    override val serviceId get() = ServiceId.dwap
    override val operationId get() = OperationId.D_NHIST
    override fun parseResponse(httpResponse: HttpResponse) = EmptyResult
    /**
     * Only NoContent is listed, so a success status that carries a body is not among the expected
     * statuses.
     */
    override val expectedStatuses get() = arrayOf(HttpStatus.noContent)
}
