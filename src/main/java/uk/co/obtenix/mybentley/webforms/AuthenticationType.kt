/*
 * Describes how a web form gets its authentication, each subtype producing a specific
 * Authenticator inside a Result. IdkSession first refreshes the identity kit web session, then
 * awaits the OpenID configuration and wraps its authorization endpoint as a Uri. A refresh error
 * always takes precedence over the configuration outcome.
 */
package uk.co.obtenix.mybentley.webforms

import technology.cariad.cat.idk.IdentityKit
import technology.cariad.cat.idk.webauth.refreshWebSession
import technology.cariad.cat.observing.awaitResult
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.errorhandling.WebformError

sealed class AuthenticationType<T: Authenticator> {

    abstract suspend fun loadAuthentication(): Result<T, SDKError>

    data object IdkSession : AuthenticationType<Authenticator.Uri>() {
        // Read from the BackendManager singleton on every access, not stored in the object.
        val connector: IdentityKit.Connector
            get() = BackendManager.identityKitConnector

        override suspend fun loadAuthentication(): Result<Authenticator.Uri, SDKError> {
            val refreshError = connector.refreshWebSession()
            // The configuration is awaited even after a failed refresh, but its result is used
            // only when refreshError is null.
            val authenticator: Result<Authenticator.Uri, SDKError> =
                when (val configResult = connector.openIDConfigurationLoadable.awaitResult()) {
                    is Success -> Success(Authenticator.Uri(configResult.result.authorizationEndpoint))
                    is Failure -> Failure(configResult.error)
                }
            // LoginRequired becomes WebformError.ReloginRequired, carrying the email from the
            // current user info value, or null when none is loaded.
            val result: Result<Authenticator.Uri, SDKError> = if (refreshError is IdentityKit.Error.LoginRequired) {
                Failure(
                    WebformError.ReloginRequired(
                        underlying = refreshError,
                        eMail = connector.userInfoLoadable.value()?.email
                    )
                )
            } else if (refreshError != null) {
                Failure(refreshError)
            } else {
                authenticator
            }
            return result
        }
    }
}
