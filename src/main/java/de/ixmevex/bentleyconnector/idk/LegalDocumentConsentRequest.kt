/*
 * Fetches the consent record for one app legal document. The constructor arguments build the
 * consent endpoint, the inherited authorized request sends it through the identity provider, and
 * parseResponse decodes the JSON reply into LegalDocumentConsent.
 */
package de.ixmevex.bentleyconnector.idk

import android.net.Uri
import de.ixmevex.bentleyconnector.AuthorizedBentleyRequest
import de.ixmevex.bentleyconnector.Endpoint
import de.ixmevex.bentleyconnector.EndpointLegalConsent
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.json
import de.ixmevex.bentleyconnector.legals.LegalDocumentType
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.UnrecognizedResponseException

class LegalDocumentConsentRequest(
        identityProvider: IdentityProvider,
        legalConsentURL: Uri,
        idkUserId: String,
        countryCode: String,
        language: String,
        documentType: LegalDocumentType.AppLegalDocumentType
) : AuthorizedBentleyRequest<LegalDocumentConsent>(identityProvider) {

    /**
     * The endpoint is built once at construction from every argument, so asking about another
     * user, locale or document type needs a new request object.
     */
    override val endpoint: Endpoint = EndpointLegalConsent(legalConsentURL,
            idkUserId,
            countryCode,
            language,
            documentType
    )

    override val contentTypes: Set<ContentType> = setOf(ContentType("application/json"))

    override val requestIdentifier: String
        get() = "mybentley.qm.legaldocumentconsent"


    @Throws(UnrecognizedResponseException::class)
    override fun parseResponse(httpResponse: HttpResponse): LegalDocumentConsent {
        // The body must parse as a JSON object, which the shared json instance then maps onto
        // LegalDocumentConsent. Decoding failures are not caught here, so they reach the caller.
        return json.decodeFromJsonElement(LegalDocumentConsent.serializer(), httpResponse.dataAsJsonObject(json))
    }

}
