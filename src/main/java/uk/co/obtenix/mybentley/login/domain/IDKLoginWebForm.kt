/*
 * Defines the login web form: fixed id "login", a single page without back navigation, user
 * session configurations or query parameters, and always enabled.
 */
package uk.co.obtenix.mybentley.login.domain

import technology.cariad.cat.idk.webauth.LoginWebAuth
import uk.co.obtenix.mybentley.util.kotlin.copyResult
import uk.co.obtenix.mybentley.webforms.WebForm

internal class IDKLoginWebForm(
    title: String,
    authManager: LoginWebAuth
) : WebForm(
    id = "login",
    title = title,
) {

    /**
     * The form URI is resolved asynchronously from the auth manager, its result passed through
     * copyResult.
     */
    override val uriProvider: UriProvider = UriProvider.Async {
        authManager.loadURL().copyResult()
    }

    override val enabled: Boolean = true
}
