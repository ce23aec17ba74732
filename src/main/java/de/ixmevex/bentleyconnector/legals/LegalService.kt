/*
 * Fetches legal documents from one of two base URIs fixed at construction. It picks the URI from
 * the document's family, builds a LegalDocumentsRequest and suspends until BackendService returns
 * the result through a callback.
 */
package de.ixmevex.bentleyconnector.legals

import android.net.Uri
import de.ixmevex.bentleyconnector.BackendService
import technology.cariad.cat.httpclient.ConnectorError
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.worker.WorkerHandler

class LegalService(
    appLegalURL: Uri,
    idkLegalURL: Uri,
    httpClient: HttpClient
) : BackendService(httpClient) {

    val appLegalUri: Uri = appLegalURL
    val idkLegalUri: Uri = idkLegalURL

    /**
     * completionHandler is passed straight to sendBentleyRequest. Failures come back as the error
     * side of the Result, not as thrown exceptions.
     */
    suspend fun getLegalDocuments(
        countryCode: String,
        language: String,
        documentType: LegalDocumentType,
        completionHandler: CompletionHandler = WorkerHandler
    ): Result<List<LatestLegalDocument>, ConnectorError> {
        // South Korea documents are served from the IDK legal URL as well
        val url = when (documentType) {
            is LegalDocumentType.AppLegalDocumentType -> appLegalUri
            is LegalDocumentType.IDKLegalDocumentType, is LegalDocumentType.SouthKoreaLegalDocumentType -> idkLegalUri
        }

        // awaitResult turns the callback from sendBentleyRequest into a suspend return, and a new
        // request is built for each call.
        return awaitResult { callback ->
            val request = LegalDocumentsRequest(url, countryCode, language, documentType)
            @Suppress("UNCHECKED_CAST")
            sendBentleyRequest(request, completionHandler, callback as (Result<*, *>?) -> Unit)
        }
    }
}
