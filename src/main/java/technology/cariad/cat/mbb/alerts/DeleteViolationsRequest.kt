/*
 * Builds an authenticated DELETE request against the connector's falBaseUrl, leaving subclasses to
 * supply resourcePath and the endpoint, service and operation ids. buildRequest forms the path
 * from resourcePath and the optional violationId, and parseResponse never reads the response body.
 */
package technology.cariad.cat.mbb.alerts

import android.net.Uri
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.RequestWithServiceIdAndOperationId
import technology.cariad.cat.mbb.rolesandrights.OperationList

abstract class DeleteViolationsRequest(
    mbbConnector: MBBConnector,
    operationList: OperationList,
    val violationId: String?
) : RequestWithServiceIdAndOperationId<EmptyResult>(mbbConnector, operationList) {

    abstract val resourcePath: String
    override val baseUri: Uri
        get() = connector.falBaseUrl

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(
        baseUri: Uri,
        mbbEndpoint: MBBEndpoint,
        authorizationHeaders: Map<String, String>
    ): HttpRequest {

        val method = Method.delete

        // A null violationId leaves the bare resourcePath; otherwise the id is appended after a
        // slash, so "geofencingAlerts" with id "42" gives "geofencingAlerts/42".
        val pathAppend = resourcePath + (violationId?.let { "/$it" } ?: "")

        val endpoint = mbbEndpoint.appendPath(pathAppend)

        return MBBHttpRequestBuilder(connector, method, baseUri, endpoint)
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult

    /**
     * Both 204 No Content and 404 Not Found are listed as expected statuses, and parseResponse
     * returns EmptyResult for either.
     */
    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.noContent, HttpStatus.notFound)
}
