/*
 * Revokes a refresh token for an AuthenticationManager. The token is either given by the caller or
 * read from storage while holding authMutex. The keychain is always cleared first, and only then
 * is the revocation endpoint loaded from the OpenID configuration and called. The first error
 * found is returned, or null on success.
 */
package technology.cariad.cat.idk.token

import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.idk.IdentityKit.Error
import technology.cariad.cat.idk.auth.AuthenticationManager
import technology.cariad.cat.observing.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

suspend fun AuthenticationManager.revokeToken(token: JWTToken): Error? {
    return revokeRefreshToken(token)
}

/**
 * The read happens inside authMutex, so no other holder of the lock can change the stored token
 * during it. The network call comes after the lock is released.
 */
suspend fun AuthenticationManager.revokeStoredToken(): Error? {
    val token = authMutex.withLock {
        readRefreshToken()
    }

    // A failed read returns its error at once, so nothing is cleared and nothing is sent.
    return when (token) {
        is Success -> revokeRefreshToken(token.result)
        is Failure -> token.error
    }
}

/**
 * A null token fails with NoTokenAvailable before anything is touched.
 */
private suspend fun AuthenticationManager.revokeRefreshToken(refreshToken: JWTToken?): Error? {
    if (refreshToken == null) {
        return Error.NoTokenAvailable(
            "'refreshToken' was null."
        )
    }

    // Clearing comes before the network call, so a failed revocation still leaves no token stored
    // on the device.
    val keychainError = clearKeychain()

    val openIDConfigurationResult = connector.openIDConfigurationLoadable.awaitResult()

    // If the configuration cannot be loaded, a keychain error wins over the configuration error,
    // and no request is sent.
    val openIDConfiguration = when (openIDConfigurationResult) {
        is Success -> openIDConfigurationResult.result
        is Failure -> return keychainError ?: openIDConfigurationResult.error
    }

    val request = RevokeTokenRequest(
        connector = connector,
        baseURL = openIDConfiguration.revocationEndpoint,
        refreshToken = refreshToken
    )
    val requestError = connector.performEmptyRequest(request)

    // The keychain error has priority: if both steps failed, the caller only sees the keychain
    // error.
    return keychainError ?: requestError
}
