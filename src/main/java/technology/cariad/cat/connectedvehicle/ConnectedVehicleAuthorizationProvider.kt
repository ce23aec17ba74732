/*
 * Bridges a suspending access-token source to the callback-based AuthorizationProvider contract of
 * the HTTP client. Each provideAuthorization call starts a coroutine in WorkerScope, waits for one
 * token and calls the completion exactly once. Success yields a Bearer Authorization header;
 * failure yields a ConnectedVehicle authorization error that wraps the original error.
 */
package technology.cariad.cat.connectedvehicle

import kotlinx.coroutines.launch
import technology.cariad.cat.httpclient.Authorization
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.AuthorizationProviderResult
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.ofError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

/**
 * Authorization provider for access tokens.
 *
 * Access tokens resolved via the given [accessTokenProvider] are handed out as
 * `Authorization` bearer headers.
 */
class ConnectedVehicleAuthorizationProvider(val accessTokenProvider: suspend () -> Result<String, SDKError>): AuthorizationProvider {
    override fun provideAuthorization(completion: (AuthorizationProviderResult) -> Unit) {
        // Returns at once without waiting for the token, so completion runs later from the
        // coroutine and never before this method returns to its caller.
        WorkerScope.launch {
            // The token source is called again on every request, so no token is cached here.
            when (val accessTokenResult = accessTokenProvider()) {
                is Success -> {
                    completion(
                        AuthorizationProviderResult.Authorized(
                            Authorization.Headers(
                                mapOf(Header.authorization.rawValue to "Bearer ${accessTokenResult.result}")
                            )
                        )
                    )
                }

                is Failure -> {
                    // The original failure goes into the error context, so callers can still reach
                    // the underlying cause.
                    completion(
                        AuthorizationProviderResult.Error(
                            ConnectedVehicle.Error.Authorization(
                                ContextualizedErrorContext.ofError(
                                    accessTokenResult.error
                                )
                            )
                        )
                    )
                }
            }
        }
    }
}
