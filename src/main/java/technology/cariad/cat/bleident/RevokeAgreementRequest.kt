/*
 * Revokes the agreement stored for this client by sending a DELETE to the client-specific
 * agreement endpoint. Only 200 OK counts as success, and the response body is never read.
 */
package technology.cariad.cat.bleident

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult

// DELETE cs/bleident/v1/devices/{clientID}/agreement
internal class RevokeAgreementRequest(connector: BLEIdent.Connector) : Request<EmptyResult>(connector) {

    override val requestIdentifier: String = "BLEIdent.RevokeAgreementRequest"

    override val expectedStatuses: Array<HttpStatus> = arrayOf(HttpStatus.ok)

    /**
     * clientID is the connector's client ID passed in by buildRequestWithHeaders, so the path
     * always targets the calling client's own device entry.
     */
    override fun createHttpRequest(headers: Map<Header, String>, clientID: String): HttpRequest {
        return HttpRequest(
            method = Method.delete,
            baseUrl = connector.baseUrl,
            endpoint = "cs/bleident/v1/devices/${clientID}/agreement",
            headers = headers
        )
    }

    /**
     * The response body is ignored; a matching status alone is success.
     */
    override fun parseResponse(httpResponse: HttpResponse): EmptyResult = EmptyResult
}
