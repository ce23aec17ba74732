/*
 * Authorizes the HERE requests with the access token that the connector's AccessTokenProvider
 * fetches for each request, sent as a bearer token. No token, or a failing provider, ends the
 * request with a TokenProvider error.
 */
package technology.cariad.cat.hereconnector

import kotlinx.coroutines.launch
import technology.cariad.cat.httpclient.Authorization
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.AuthorizationProviderResult
import technology.cariad.cat.utility.error.ContextualizedErrorContext

internal class AuthenticationManager(private val connector: Here.Connector) : AuthorizationProvider {

    override fun provideAuthorization(completion: (result: AuthorizationProviderResult) -> Unit) {
        connector.coroutineScope.launch {
            val token = runCatching { connector.accessTokenProvider.fetchAccessToken() }.getOrNull()
            completion(
                if (token == null) {
                    AuthorizationProviderResult.Error(Here.Error.TokenProvider(ContextualizedErrorContext()))
                } else {
                    AuthorizationProviderResult.Authorized(Authorization.Headers(mapOf("Authorization" to "Bearer $token")))
                }
            )
        }
    }
}
