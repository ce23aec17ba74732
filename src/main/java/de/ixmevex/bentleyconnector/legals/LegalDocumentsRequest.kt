/*
 * Describes one backend call that returns the latest versions of a single legal document for a
 * country and language. The document's identifier, the country and the language go out as query
 * parameters against the legal endpoint at the given base URI. The JSON array response becomes a
 * list of LatestLegalDocument, keeping only the entries that decode.
 */
package de.ixmevex.bentleyconnector.legals

import android.net.Uri
import de.ixmevex.bentleyconnector.BentleyRequest
import de.ixmevex.bentleyconnector.Endpoint
import de.ixmevex.bentleyconnector.EndpointLegal
import de.ixmevex.bentleyconnector.json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import technology.cariad.cat.httpclient.HttpResponse

/**
 * The constructor arguments are used only to set the endpoint and query parameters, and are not
 * kept as fields.
 */
internal class LegalDocumentsRequest internal constructor(legalURL: Uri, countryCode: String, language: String, documentType: LegalDocumentType) : BentleyRequest<List<LatestLegalDocument>>() {
    override val requestIdentifier: String
        get() = "mybentley.qm.legaldocuments"
    override val endpoint: Endpoint = EndpointLegal(legalURL)
    override val queryParams: Map<String, String> = mapOf(
        "textId" to documentType.documentId,
        "countryCode" to countryCode,
        "language" to language
    )

    override fun parseResponse(httpResponse: HttpResponse): List<LatestLegalDocument> {
        // jsonArray throws when the top-level element is not an array, so a non-array body fails
        // the whole request instead of giving an empty list.
        val jsonArray = httpResponse.parseJsonElement(json).jsonArray

        // Entries that fail to decode are skipped
        val legalDocuments: MutableList<LatestLegalDocument> = mutableListOf()
        for (element in jsonArray) {
            // runCatching catches any Throwable from decoding that element. For example, if the
            // second of three elements lacks a required field, the result holds the other two. An
            // empty array gives an empty list.
            runCatching {
                json.decodeFromJsonElement<LatestLegalDocument>(element)
            }.getOrNull()?.let {
                legalDocuments.add(it)
            }
        }
        return legalDocuments
    }
}
