/*
 * Builds the data-plans web form from the configured live URL, an access token and an optional
 * locale, and reports form errors as banners. The token becomes one cookie scoped to the base URL,
 * and the locale becomes the lang parameter. SDK errors go to the shared banner notifier in the
 * backend-exception group.
 */
package uk.co.obtenix.mybentley.dataservice.ui.viewmodel

import android.net.Uri
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.config.Configuration
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getStringById
import uk.co.obtenix.mybentley.webforms.Cookie
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

class CubicDataPlansWebFormViewModel(
    private val accessToken: String,
    registrationCountryLocale: String?,
) : WebFormViewModel() {

    /**
     * Read from Configuration on every access; the form and its cookie each read it once during
     * construction.
     */
    val baseUri: Uri
        get() = Configuration.cubicDataPlansUrlLive

    override val webForm = CubicDataPlansWebForm(
        uri = baseUri,
        locale = registrationCountryLocale ?: "en_GB",
        formTitle = getStringById(R.string.data_services_title),
        cookies = buildCookies(),
    )

    // Hands the access token to the web form as a cookie for the form's URL
    private fun buildCookies(): Set<Cookie> {
        val accessTokenCookie = Cookie(host = baseUri.host.orEmpty(), name = "cwat_app_access_token", value = accessToken)
        return setOf(accessTokenCookie)
    }

    override fun onError(error: SDKError) {
        BannerNotification.presentSdkError(
            title = getStringById(R.string.error_generic_title),
            error = error,
            group = BannerGroup.BACKEND_EXCEPTION
        )
    }
}
