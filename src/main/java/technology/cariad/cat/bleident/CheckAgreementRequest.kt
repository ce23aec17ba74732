/*
 * Asks the backend whether the device identified by clientID has an agreement, using a GET on its
 * agreement path, and turns the reply status into a Boolean. The overrides plug into Request:
 * createHttpRequest builds the call from the headers and clientID it is given, and parseResponse
 * maps the reply.
 */
package technology.cariad.cat.bleident

import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method

/**
 * Checks with the server, if a device has an agreement with the backend
 */
@InternalCATApi
class CheckAgreementRequest(connector: BLEIdent.Connector) : Request<Boolean>(connector) {

    override val requestIdentifier: String = "BLEIdent.CheckAgreementRequest"

    override fun createHttpRequest(headers: Map<Header, String>, clientID: String): HttpRequest {
        return HttpRequest(
            method = Method.get,
            baseUrl = connector.baseUrl,
            endpoint = "cs/bleident/v1/devices/${clientID}/agreement",
            headers = headers
        )
    }

    /**
     * Only 204 yields true; 404 and any other status that reaches this method yield false.
     */
    override fun parseResponse(httpResponse: HttpResponse): Boolean {
        // response 204 -> agreement exists
        // response 404 -> agreement does not exist
        return httpResponse.status == HttpStatus.noContent
    }

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(HttpStatus.noContent, HttpStatus.notFound)

}
