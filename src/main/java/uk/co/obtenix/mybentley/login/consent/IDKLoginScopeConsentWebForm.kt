/*
 * Builds a web form that sends the user to the OIDC authorize endpoint with an authorization-code
 * request for the login scopes of the current backend environment. Unlike the legal consent form,
 * it matches the IdkSessionRestoration session configuration. The URI combines BackendManager's
 * identity portal URL, the identity kit client id and redirect URI, and the environment's scope list.
 */
package uk.co.obtenix.mybentley.login.consent

import android.net.Uri
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.login.data.LoginScopes
import uk.co.obtenix.mybentley.webforms.UserSessionConfiguration
import uk.co.obtenix.mybentley.webforms.WebForm

class IDKLoginScopeConsentWebForm(
    title: String
) : WebForm(
    id = "idk_login_scope_consent",
    title = title,
    userSessionConfigurations = listOf(UserSessionConfiguration.IdkSessionRestoration()),
) {

    private val consentRequired = true

    override val enabled: Boolean
        get() = consentRequired

    /**
     * loginScopeUri is read here during construction, so the form keeps that one URI for its
     * lifetime.
     */
    override val uriProvider: UriProvider = UriProvider.Static(loginScopeUri)

    private val loginScopeUri: Uri
        get() {
            val loginUri = BackendManager.createBackendConfiguration().idkIdentityPortalUrl
            val clientId = BackendManager.identityKitConnector.clientId
            val redirectUrl = BackendManager.identityKitConnector.redirectUri
            val scopes = LoginScopes.scopesFor(BackendManager.createBackendConfiguration().environment)

            val uri = loginUri.buildUpon()
                .appendEncodedPath("oidc/v1/authorize")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("scope", scopes.joinToString(" "))
                .appendQueryParameter("redirect_uri", redirectUrl)
                .build()

            L.logDebug { "IDKLoginScopeConsentWebForm(): uri = $uri" }
            return uri
        }
}
