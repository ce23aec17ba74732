/*
 * Builds the request that revokes a refresh token at the OAuth server named by the authentication
 * manager. It is a POST carrying the client ID header, with the token and its type hint sent
 * URL-form-encoded. Whatever the server answers on success is ignored.
 */
package technology.cariad.cat.mbbauth

import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.ContentType
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.ParameterEncoding
import technology.cariad.cat.httpclient.defaults.EmptyResult

internal class RevokeTokenRequest(
    authenticationManager: AuthenticationManager,
    private val clientID: String,
    private val refreshToken: String
) : AuthenticationRequest<EmptyResult>(authenticationManager) {
    /**
     * Fixed label that tells this request apart from the module's other requests.
     */
    override val requestIdentifier: String = "MBBAuth.auth.revoke"

    @Throws(ConnectorErrorOccurredException::class)
    override fun request(): HttpRequest =
        HttpRequest.Builder(
            Method.post,
            authenticationManager.oAuthUrl,
            "mobile/oauth2/v1/revoke",
        )
            .setAcceptedContentTypes(setOf(ContentType.textPlain))
            .setHeaders(mapOf(Header.xClientIdHeader to clientID))
            .setParameters(
                mapOf(
                    "token" to refreshToken,
                    "token_type_hint" to "refresh_token"
                )
            )
            .setParameterEncoding(ParameterEncoding.URL_FORM)
            .build()

    /**
     * The body is never read; reaching this point is the whole result, so callers get EmptyResult.
     */
    override fun parseResponse(httpResponse: HttpResponse) = EmptyResult
}
