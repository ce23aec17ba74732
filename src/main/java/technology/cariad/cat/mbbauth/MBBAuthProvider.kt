/*
 * Supplies HTTP authorization headers by asking the authentication manager for a token that
 * matches the configured scope and optional VIN. The manager's callback runs on WorkerHandler. Its
 * result becomes either an Authorized result with headers or an Error result, which is then handed
 * to the caller's completion.
 */
package technology.cariad.cat.mbbauth

import kotlin.collections.mapOf
import technology.cariad.cat.httpclient.Authorization
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.AuthorizationProviderResult
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

class MBBAuthProvider(
    private val authenticationManager: AuthenticationManager,
    private val scope: String = authenticationManager.oAuthScope,
    val vin: String? = null
) : AuthorizationProvider {

    companion object {
        private fun handleAuthenticationResult(
            completion: (AuthorizationProviderResult) -> Unit,
            result: Result<AuthenticationToken, MBBAuthError>
        ) {
            when (result) {
                is Success -> {
                    // A success yields two headers: "Bearer " followed by the raw access token,
                    // and the client ID the token was issued for.
                    val headers = Authorization.Headers(
                        mapOf(
                            Header.authorization.rawValue to "Bearer ${result.result.accessToken.token}",
                            Header.xClientIdHeader.rawValue to result.result.clientID
                        )
                    )
                    completion(AuthorizationProviderResult.Authorized(headers))
                }

                is Failure -> {
                    // The failure's error is passed through unchanged, so callers see the
                    // manager's own error.
                    completion(AuthorizationProviderResult.Error(result.error))
                }
            }
        }
    }

    override fun provideAuthorization(completion: (AuthorizationProviderResult) -> Unit) {
        authenticationManager.checkAuthentication(
            scope = scope,
            vin = vin,
            completionHandler = WorkerHandler,
            resultHandler = { result -> handleAuthenticationResult(completion, result) }
        )
    }
}
