/*
 * Loads the DDA record for one vehicle of a device and parses it into DDA.Data. Both clientID and
 * vin form part of the request path. The class extends RequestWithVIN and supplies vin as an
 * overridden constructor property.
 */
package technology.cariad.cat.bleident

import org.json.JSONException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.utility.extensions.getObjectInstance

/**
 * Loads the DDA data of a vehicle from the server
 */
@InternalCATApi
internal class LoadDDADataRequest(connector: BLEIdent.Connector, override val vin: String) :
    RequestWithVIN<DDA.Data>(connector) {

    override val requestIdentifier: String = "BLEIdent.LoadDDADataRequest"

    override fun createHttpRequest(headers: Map<Header, String>, clientID: String): HttpRequest {
        return HttpRequest(
            method = Method.get,
            baseUrl = connector.baseUrl,
            endpoint = "cs/bleident/v1/devices/${clientID}/vehicles/${vin}/ddadata",
            headers = headers,
            acceptedContentTypes = setOf(
                ContentType.applicationJson,
                ContentType("application/vnd.vwg.mbb.bleidentDdaData_v2_0_0+xml")
            )
        )
    }

    /**
     * The record sits under the ddaData key of the body and is built by the JSONObject constructor
     * of DDA.Data; a missing key or a wrong shape surfaces as one of the declared exceptions.
     */
    @Throws(JSONException::class, UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): DDA.Data {
        return httpResponse.jsonObject.getObjectInstance("ddaData", instantiate = DDA::Data)
    }

}
