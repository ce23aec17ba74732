/*
 * Retrieves, in one aggregated GET, the agreement types and languages the service offers, and
 * decodes the JSON body into AgreementTypesAndLanguages. Agreement error codes are translated
 * through AgreementRequest.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import de.ixmevex.bentleyconnector.json
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException

internal class GetAgreementTypesAndLanguagesRequest(
    connector: Connector,
    private val baseUri: Uri
) : AgreementRequest<AgreementTypesAndLanguages>(connector) {

    override val requestIdentifier: String
        get() = "mybentley.qm.agreementtypesandlanguages"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        // Unlike the agreement content request, no accepted content types are set here, so the
        // request carries only the authorization headers.
        val builder = BentleyHttpRequestBuilder(
            method = Method.get,
            endpoint = EndpointVts(baseUri, "agreement/data/aggregated-data")
        )

        return builder
            .setAuthorizationHeaders(authorizationHeaders)
            .build()
    }

    /**
     * The body is first parsed into a JSON object and then decoded with the shared json
     * configuration. Neither list has a default value, so a body that lacks languages or
     * agreementTypes fails to decode.
     */
    @Throws(UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): AgreementTypesAndLanguages =
        json.decodeFromJsonElement(AgreementTypesAndLanguages.serializer(), httpResponse.dataAsJsonObject(json))
}
