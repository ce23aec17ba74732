/*
 * Turns an IdentityProvider's access token into HTTP authorization for the client.
 * provideAuthorization returns at once, while the token request runs in a coroutine on
 * WorkerScope.instance. The completion callback is called later, from that coroutine.
 */
package de.ixmevex.bentleyconnector.auth

import kotlinx.coroutines.launch

import technology.cariad.cat.httpclient.Authorization
import technology.cariad.cat.httpclient.AuthorizationProvider
import technology.cariad.cat.httpclient.AuthorizationProviderResult
import technology.cariad.cat.httpclient.Header
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * IdentityProviderAuthHeaderProvider will provide a http header filled with the specified identity provider.
 */
internal class IdentityProviderAuthHeaderProvider(
    private val idConnector: IdentityProvider
) : AuthorizationProvider {

    override fun provideAuthorization(completion: (result: AuthorizationProviderResult) -> Unit) {
        WorkerScope.launch {
            when (val result = idConnector.getAccessToken()) {
                is Success -> {
                    // A token value T becomes the header Authorization: Bearer T.
                    completion(AuthorizationProviderResult.Authorized(
                        Authorization.Headers(mapOf(Header.authorization.rawValue to "Bearer ${result.result.token}"))
                    ))
                }
                is Failure -> {
                    // The provider's error is passed through unchanged as the authorization error.
                    completion(
                        AuthorizationProviderResult.Error(result.error)
                    )
                }
            }
        }
    }

}
