/*
 * Records the device's agreement on the backend by sending a PUT, with no body, to the same
 * agreement path that CheckAgreementRequest reads with GET. Only 204 is listed as expected and the
 * reply carries nothing to parse, so parseResponse always returns EmptyResult.
 */
package technology.cariad.cat.bleident

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.defaults.EmptyResult

/**
 * Gives an agreement on behalf of a device
 */
@InternalCATApi
class GiveAgreementRequest(connector: BLEIdent.Connector) : Request<EmptyResult>(connector) {

    override val requestIdentifier: String = "BLEIdent.GiveAgreementRequest"

    override fun createHttpRequest(headers: Map<Header, String>, clientID: String): HttpRequest {
        return HttpRequest(
            method = Method.put,
            baseUrl = connector.baseUrl,
            endpoint = "cs/bleident/v1/devices/${clientID}/agreement",
            headers = headers
        )
    }

    override fun parseResponse(httpResponse: HttpResponse): EmptyResult {
        return EmptyResult
    }

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.noContent)
}
