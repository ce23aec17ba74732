/*
 * Resets the user's password. It first awaits the connector's OpenID configuration and then its
 * user info, and posts a PasswordResetRequest to the configuration's base URL. Any failure along
 * the way comes back as an IdentityKit.Error, and null means success.
 */
package technology.cariad.cat.idk.passwordreset

import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.observing.awaitResult
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * Sends a request to reset the password.
 *
 * @param language Language of the user.
 * @return [IdentityKit.Error] if resetting the password failed.
 */
@Suppress("UNUSED")
suspend fun IdentityKit.Connector.resetPassword(language: String): IdentityKit.Error? {
    val openIDConfiguration = when (val result = openIDConfigurationLoadable.awaitResult()) {
        is Success -> result.result
        is Failure -> return result.error
    }

    val userInfo = when (val result = userInfoLoadable.awaitResult()) {
        is Success -> result.result
        is Failure -> return result.error
    }

    // Without an email on the user info, no request is sent at all.
    val userEmail = userInfo.email ?: return IdentityKit.Error.MissingUserEmailAddress
    val request = PasswordResetRequest(
        connector = this,
        baseURL = openIDConfiguration.issuer,
        userEmail = userEmail,
        language = language
    )
    return performEmptyRequest(request)
}
