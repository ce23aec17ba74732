/*
 * Exchanges an authorization code for tokens and, when asked, keeps the result on the
 * AuthenticationManager. pickupToken builds the authorization-code grant parameters and delegates
 * to a parameter-based pickupToken overload; when storeToken is set, it then records the response
 * via setTokenResponse. performTokenRequest sends a TokenRequest through the connector and can
 * persist the refresh token in the keychain. Both hold authMutex only around the state or keychain
 * write, never around the network call.
 */
package technology.cariad.cat.idk.webauth

import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.httpclient.Parameter
import technology.cariad.cat.idk.auth.AuthenticationManager
import technology.cariad.cat.idk.token.TokenRequest
import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.token.TokenResponse
import technology.cariad.cat.idk.token.storeInKeychain
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.convert

internal suspend fun AuthenticationManager.performTokenRequest(request: TokenRequest, storeToken: Boolean): Result<TokenResponse, IdentityKit.Error>
{
    when (val result = connector.performRequest(request))
    {
        is Success ->
        {
            // If requested, store the refresh token in the keychain.
            if (storeToken)
            {
                val refreshToken = result.result.refreshToken
                // A successful response without a refresh token is returned as is, and nothing is
                // written to the keychain.
                if (refreshToken != null)
                {
                    authMutex.withLock {
                        val storeResult = refreshToken.storeInKeychain(keychainTokenKey = connector.keychainTokenKey, keychain = keychain)
                        // A failed keychain write turns the whole call into a failure, even though
                        // the token request itself succeeded, so the caller never gets tokens that
                        // were not stored.
                        if (storeResult is Failure)
                        {
                            return storeResult.convert()
                        }
                    }
                }
            }
            return result
        }
        is Failure ->
        {
            return result
        }
    }
}

internal suspend fun AuthenticationManager.pickupToken(code: String, storeToken: Boolean, codeVerifier: String?): Result<TokenResponse, IdentityKit.Error>
{
    // The code_verifier entry only carries a value when a verifier was given; it pairs with the
    // code_challenge sent in the login URL.
    val parameters = listOfNotNull(
        Parameter(field = "client_id", value = connector.clientId),
        Parameter(field = "grant_type", value = "authorization_code"),
        Parameter(field = "code", value = code),
        Parameter(field = "redirect_uri", value = connector.redirectUri),
        Parameter(field = "response_type", value = "token id_token"),
        codeVerifier?.let { Parameter(field = "code_verifier", value = it) },
    )

    when (val result = pickupToken(parameters, storeToken))
    {
        is Success ->
        {
            // Ensure the obtained token response is processed.
            if (storeToken) {
                // The response is only recorded on the manager when storeToken is set; otherwise
                // the caller just receives the tokens.
                authMutex.withLock {
                    tokenResponse = result.result
                }
            }

            return result
        }
        is Failure ->
        {
            return result
        }
    }
}
