/*
 * Fetches all DDA summaries for a device with a GET on its ddadata path and returns them as a list
 * of DDA.Info. A 404 is listed as an expected status, and it means there are no entries, so it
 * yields an empty list. A 200 body is decoded entry by entry.
 */
package technology.cariad.cat.bleident

import org.json.JSONException
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.utility.extensions.decodeListInstantiated

/**
 * Fetches the list of [DDA.Info] of a device from the server
 */
@InternalCATApi
class FetchDDAInfoRequest(connector: BLEIdent.Connector) : Request<List<DDA.Info>>(connector) {

    override val requestIdentifier: String = "BLEIdent.FetchDDAInfoRequest"

    override val expectedStatuses: Array<HttpStatus>
        get() = arrayOf(
            HttpStatus.ok,
            HttpStatus.notFound
        )

    override fun createHttpRequest(headers: Map<Header, String>, clientID: String): HttpRequest {
        return HttpRequest(
            method = Method.get,
            baseUrl = connector.baseUrl,
            endpoint = "cs/bleident/v1/devices/${clientID}/ddadata",
            headers = headers
        )
    }

    /**
     * Any status other than 404 is treated as a body to decode. The entries are read from the
     * swapableDDAInfoList wrapper under swapableDDAInfo, and each one is built with the JSONObject
     * constructor of DDA.Info, which is why JSONException is declared.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): List<DDA.Info> {
        return when (httpResponse.status) {
            HttpStatus.notFound -> emptyList()
            else -> {
                httpResponse.jsonObject.decodeListInstantiated(
                    "swapableDDAInfoList",
                    "swapableDDAInfo"
                ) {
                    DDA.Info(it)
                }.toList()
            }
        }
    }

}
