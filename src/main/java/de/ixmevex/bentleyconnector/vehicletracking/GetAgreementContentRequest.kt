/*
 * Fetches the content of one agreement, chosen by type and language in the URL path, and returns
 * the response body bytes unchanged. Because it inherits AgreementRequest, agreement error codes
 * from this call map to the agreement-specific errors.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyHttpRequestBuilder
import de.ixmevex.bentleyconnector.Connector
import de.ixmevex.bentleyconnector.EndpointVts
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method

/**
 * A request to get the agreement content.
 *
 * @property agreementType The agreement type.
 * @property language The language.
 *
 */
internal class GetAgreementContentRequest(
    connector: Connector,
    private val baseUri: Uri,
    private val agreementType: String,
    private val language: String
) : AgreementRequest<ByteArray?>(connector) {

    override val requestIdentifier: String
        get() = "mybentley.qm.agreementcontent"

    @Throws(ConnectorErrorOccurredException::class)
    override fun buildRequest(authorizationHeaders: Map<String, String>): HttpRequest {
        // The path is built by plain interpolation: type "T" and language "en" give agreement/T/en
        // under the VTS base URI.
        val builder = BentleyHttpRequestBuilder(
            method = Method.get,
            endpoint = EndpointVts(baseUri, "agreement/$agreementType/$language")
        )

        return builder
            .setAuthorizationHeaders(authorizationHeaders)
            .setAcceptedContentTypes(setOf(ContentType.textHtml, ContentType.applicationJson))
            .build()
    }

    /**
     * A response without a body yields null rather than an error, so callers must handle a missing
     * document; HTML or JSON bytes pass through as they are.
     */
    override fun parseResponse(httpResponse: HttpResponse): ByteArray? = httpResponse.data
}
