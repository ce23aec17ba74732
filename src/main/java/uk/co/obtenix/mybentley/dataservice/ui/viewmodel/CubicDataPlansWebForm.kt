/*
 * Describes the data-plans web form: a static URI, the given cookies sent as headers (the web
 * form screen sets them before loading), IdkSessionRestoration as its session configuration, and
 * a lang query parameter taken from the locale. It is always enabled.
 */
package uk.co.obtenix.mybentley.dataservice.ui.viewmodel

import android.net.Uri
import uk.co.obtenix.mybentley.webforms.Cookie
import uk.co.obtenix.mybentley.webforms.QueryParameter
import uk.co.obtenix.mybentley.webforms.UserSessionConfiguration
import uk.co.obtenix.mybentley.webforms.WebForm

class CubicDataPlansWebForm(
    uri: Uri,
    cookies: Set<Cookie>,
    formTitle: String,
    locale: String,
) : WebForm(
    id = "CubicDataPlans",
    title = formTitle,
    userSessionConfigurations = listOf(UserSessionConfiguration.IdkSessionRestoration()),
    queryParameters = listOf(QueryParameter("lang", locale)),
) {
    override val headers: Set<Cookie> = cookies

    override val uriProvider = UriProvider.Static(uri)
}
