/*
 * Exposes the IDK calls as suspend functions: ending a session and submitting legal-document or
 * login-scope consent. Each call builds a request from the stored identity provider and one of the
 * configured URLs, then sends it through sendBentleyRequest. awaitResult supplies the callback as
 * it and suspends until that callback delivers the result.
 */
package de.ixmevex.bentleyconnector.idk

import android.net.Uri
import de.ixmevex.bentleyconnector.BackendService
import de.ixmevex.bentleyconnector.auth.IdentityProvider
import de.ixmevex.bentleyconnector.legals.LegalDocumentType.AppLegalDocumentType
import de.ixmevex.bentleyconnector.errors.BentleyError
import technology.cariad.cat.httpclient.HttpClient
import technology.cariad.cat.httpclient.defaults.EmptyResult
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.worker.WorkerHandler

public class IDKService(
    public val identityProvider: IdentityProvider,
    public val legalConsentURL: Uri,
    public val loginScopeConsentURL: Uri,
    public val idkBaseUrl: Uri,
    httpClient: HttpClient,
) : BackendService(httpClient) {

    /**
     * The completion handler defaults to WorkerHandler and is passed unchanged to
     * sendBentleyRequest.
     */
    public suspend fun endSession(completionHandler: CompletionHandler = WorkerHandler) =
        awaitResult<EmptyResult, BentleyError> {
            @Suppress("UNCHECKED_CAST")
            sendBentleyRequest(
                bentleyRequest = EndSessionRequest(identityProvider, idkBaseUrl),
                completionHandler = completionHandler,
                resultHandler = it as (Result<*, *>?) -> Unit,
            )
        }

    /**
     * Targets legalConsentURL and forwards the user id, country code, language and document type
     * unchanged to LegalDocumentConsentRequest.
     */
    public suspend fun submitLegalDocumentConsent(
        idkUserId: String,
        countryCode: String,
        language: String,
        documentType: AppLegalDocumentType,
        completionHandler: CompletionHandler = WorkerHandler
    ) =
        awaitResult<LegalDocumentConsent, BentleyError> {
            @Suppress("UNCHECKED_CAST")
            sendBentleyRequest(
                bentleyRequest = LegalDocumentConsentRequest(identityProvider, legalConsentURL, idkUserId, countryCode, language, documentType),
                completionHandler = completionHandler,
                resultHandler = it as (Result<*, *>?) -> Unit,
            )
        }

    /**
     * Targets loginScopeConsentURL with the given client id and scope list; an empty list is
     * forwarded as it is.
     */
    public suspend fun submitLoginScopeConsent(
        idkUserId: String,
        idkClientId: String,
        loginScopes: List<String>,
        completionHandler: CompletionHandler = WorkerHandler
    ) =
        awaitResult<LoginScopeConsent, BentleyError> {
            @Suppress("UNCHECKED_CAST")
            sendBentleyRequest(
                bentleyRequest = LoginScopeConsentRequest(identityProvider, loginScopeConsentURL, idkUserId, idkClientId, loginScopes),
                completionHandler = completionHandler,
                resultHandler = it as (Result<*, *>?) -> Unit,
            )
        }
}
