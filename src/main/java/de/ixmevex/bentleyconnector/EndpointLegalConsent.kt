/*
 * Endpoint whose path is joined from the user, document, country and language segments without
 * encoding. For example, user "u1", document id "d1", "DE" and "de" give "u1/d1/DE/de/details".
 */
package de.ixmevex.bentleyconnector

import android.net.Uri
import de.ixmevex.bentleyconnector.legals.LegalDocumentType

/**
 * Class to handle the legal consent endpoint of the Bentley API.
 *
 * Redirects to [legalConsentURL]/[idkUserId]/[documentType.documentId]/[countryCode]/[language]/details
 */
class EndpointLegalConsent(
    legalConsentURL: Uri,
    idkUserId: String,
    countryCode: String,
    language: String,
    documentType: LegalDocumentType.AppLegalDocumentType
) : Endpoint() {
    override val baseUri: Uri =
        legalConsentURL
    override val endpointPath: String =
        "$idkUserId/${documentType.documentId}/$countryCode/$language/details"
}
