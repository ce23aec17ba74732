/*
 * Defines the login web form: fixed id "login", loaded asynchronously, with no prefilled data,
 * navigation rules or forced browser fallback, and always enabled.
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
    async = true,
    filledFormRequested = false,
    forceBrowserFallback = false,
    requestData = emptyList(),
    navigationPolicy = emptyList()
) {

    /**
     * The form URI is resolved asynchronously from the auth manager, its result passed through
     * copyResult.
     */
    override val uriProvider: UriProvider = UriProvider.Async {
        authManager.h().copyResult()
    }

    override val isEnabled: Boolean = true
}
