/*
 * Suspending, so callers need a coroutine; a failed token fetch comes back as a Result value.
 */
package de.ixmevex.bentleyconnector.auth

import technology.cariad.cat.httpclient.oauth.AccessToken
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result

/**
 * IdentityProvider specifies an authentication token source.
 */
interface IdentityProvider {
    suspend fun getAccessToken() : Result<AccessToken, SDKError>
}
