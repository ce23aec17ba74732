/*
 * Maps each WebFormType to a configured WebForm; only DELETE_ACCOUNT is handled. That form points
 * at the backend's account/manage/delete path and restores the IDK session as cookies. It also
 * passes the backend redirect URI and the signed-in user's email as query parameters.
 */
package uk.co.obtenix.mybentley.webforms

import technology.cariad.cat.idk.userinfo.UserInfo
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.util.kotlin.appendPathSegments
import uk.co.obtenix.mybentley.util.kotlin.getFormattedString

object WebFormFactory {
    fun create(webFormType: WebFormType): WebForm {
        return getWebFormForType(webFormType)
    }

    private fun getWebFormForType(webFormType: WebFormType): WebForm {
        return when (webFormType) {
            WebFormType.DELETE_ACCOUNT -> {
                val title = getFormattedString(R.string.webform_delete_account_title)
                val userSessionConfiguration = listOf(
                    UserSessionConfiguration.IdkSessionRestoration()
                )
                // Read from a fresh backend configuration each time create is called.
                val redirectUri = QueryParameter(
                    key = "redirect_uri",
                    value = BackendManager.createBackendConfiguration().redirectUri.toString()
                )

                // With no current account or no loaded user info, login_hint is still sent, with
                // an empty value.
                val emailAddress = (LoginManager.currentUserAccount
                    ?.userInfoLoadable
                    ?.value as UserInfo?)
                    ?.email
                    .orEmpty()
                val loginHint = QueryParameter(
                    key = "login_hint",
                    value = emailAddress
                )

                val queryParameters = listOf(redirectUri, loginHint)

                // The anonymous subclass captures the values computed above, so they are fixed
                // when create runs; a later account change needs a newly created form.
                object : WebForm(
                    id = "deleteAccount",
                    title = title,
                    isMultipage = true,
                    supportsBackNavigation = false,
                    userSessionConfigurations = userSessionConfiguration,
                    queryParameters = queryParameters,
                ) {
                    // A Static provider, so createRequest for this form never fails at the URI
                    // step.
                    override val uriProvider: UriProvider = UriProvider.Static(
                        uri = BackendManager
                            .createBackendConfiguration().idkAccountUrl
                            .appendPathSegments("account/manage/delete")
                    )
                }
            }
        }
    }
}
