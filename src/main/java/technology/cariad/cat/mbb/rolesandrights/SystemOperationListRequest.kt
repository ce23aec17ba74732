/*
 * Fetches the system operation list with an authorized GET to operationListBase and turns the
 * reply into a SystemOperationList. buildRequest gets the authorization headers and attaches them,
 * and parseResponse unwraps the payload.
 */
package technology.cariad.cat.mbb.rolesandrights

import org.json.JSONException
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBAuthorizedRequest
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.utility.extensions.getObjectPath

class SystemOperationListRequest(
    mbbConnector: MBBConnector,
) : MBBAuthorizedRequest<SystemOperationList>(mbbConnector) {
    override val requestIdentifier: String =
        "MBBConnector.systemOperationList.get"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        MBBHttpRequestBuilder(
            mbbConnector = connector,
            method = Method.get,
            baseUri = connector.malBaseUrl,
            endpoint = operationListBase
        )
            .setAuthorizationHeaders(authorizationHeaders)
            .build()

    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): SystemOperationList =
        SystemOperationList(httpResponse.jsonObject.getObjectPath("systemOperationList"))
}
