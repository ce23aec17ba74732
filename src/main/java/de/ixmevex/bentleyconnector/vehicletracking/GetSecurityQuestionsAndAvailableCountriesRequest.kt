/*
 * Fetches, in one aggregated response, the data a vehicle's registration flow needs. It sends a
 * GET to registration/data/aggregated-data with the authorization headers and the VIN as a header
 * only, with no parameters. The reply is decoded into SecurityQuestionsAndAvailableCountries. Like
 * the other registration requests, it overrides only the identifier, request building and parsing.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import de.ixmevex.bentleyconnector.common.parseJsonBody
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.jsonObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method

class GetSecurityQuestionsAndAvailableCountriesRequest(
    connector: Connector,
    private val baseUri: Uri,
    private val vin: String
) : UserRegistrationRequest<SecurityQuestionsAndAvailableCountries>(connector) {
    override val requestIdentifier: String = "mybentley.qm.securityquestionsandavailablecountries"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest =
        BentleyHttpRequestBuilder(Method.get, EndpointVts(baseUri, "registration/data/aggregated-data"))
            .setAuthorizationHeaders(authorizationHeaders)
            .addHeader(vinHeader, vin)
            .build()

    /**
     * Decoding uses the shared json configuration. A body that is not a JSON object fails in
     * jsonObject before the serializer is reached.
     */
    override fun parseResponse(httpResponse: HttpResponse): SecurityQuestionsAndAvailableCountries =
        json.decodeFromJsonElement(
            SecurityQuestionsAndAvailableCountries.serializer(),
            httpResponse.parseJsonBody().jsonObject
        )
}
