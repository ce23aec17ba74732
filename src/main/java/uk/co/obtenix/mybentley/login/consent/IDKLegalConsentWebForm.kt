/*
 * Builds a web form that opens the backend's OIDC authorize callback with the access token as auth
 * parameter, so the user can answer the legal consent page in an authenticated web view. The form
 * is always enabled and uses no session configurations. Its URI is built from the current backend
 * configuration's identity portal URL and redirect URI.
 */
package uk.co.obtenix.mybentley.login.consent

import android.net.Uri
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.webforms.WebForm

class IDKLegalConsentWebForm(
    title: String,
    private val accessToken: String
) : WebForm(
    id = "idk_consent",
    title = title,
    userSessionConfigurations = emptyList(),
) {

    private val consentRequired = true

    override val enabled: Boolean
        get() = consentRequired

    /**
     * Static receives the value of consentUri once, during construction, so a later change of
     * backend configuration or token needs a new form.
     */
    override val uriProvider: UriProvider = UriProvider.Static(consentUri)

    val consentUri: Uri
        get() {
            val baseUri = BackendManager.createBackendConfiguration().idkIdentityPortalUrl
            val redirectUri = BackendManager.createBackendConfiguration().redirectUri

            val uri = baseUri.buildUpon()
                .appendEncodedPath("oidc/v1/authorize/oauth/callback")
                .appendQueryParameter("authtype", "access_token")
                .appendQueryParameter("authparam", accessToken)
                .appendQueryParameter("redirect_uri", "$redirectUri")
                .build()

            // The query carries the access token, so it is left out of the log.
            L.logDebug { "IDKConsentWebForm(): uri = ${uri.buildUpon().clearQuery().build()}" }
            return uri
        }
}
