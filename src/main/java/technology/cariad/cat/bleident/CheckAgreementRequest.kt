/*
 * Asks the backend whether the device identified by clientID has an agreement, using a GET on its
 * agreement path, and turns the reply status into a Boolean. The overrides plug into Request:
 * createHttpRequest builds the call from the headers and clientID it is given, and parseResponse
 * maps the reply.
 */
package technology.cariad.cat.bleident

import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method

/**
 * Checks with the server, if a device has an agreement with the backend
 */
@InternalCATApi
class CheckAgreementRequest(connector: BLEIdent.Connector) : Request<Boolean>(connector) {

    override fun requestName(): String {
        return "BLEIdent.CheckAgreementRequest"
    }

    override fun createHttpRequest(headers: Map<String, String>, clientID: String): HttpRequest {
        return HttpRequest(
            method = Method.get(),
            baseUrl = connector.baseUrl,
            path = "cs/bleident/v1/devices/${clientID}/agreement",
            headers = headers
        )
    }

    /**
     * Only 204 yields true; 404 and any other status that reaches this method yield false.
     */
    override fun parseResponse(httpResponse: HttpResponse): Boolean {
        // response 204 -> agreement exists
        // response 404 -> agreement does not exist
        return httpResponse.status == HttpStatus.noContent()
    }

    override fun getExpectedStatuses(): Array<HttpStatus> {
        return arrayOf(HttpStatus.noContent(), HttpStatus.notFound())
    }

}
