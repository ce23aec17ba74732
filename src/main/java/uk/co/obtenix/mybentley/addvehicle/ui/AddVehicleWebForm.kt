/*
 * Defines the add-vehicle web form with a fixed URI, a title and an id. It restores the
 * identity-kit session. The cookies given at construction are sent as its Cookie headers.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

import android.net.Uri
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.webforms.Cookie
import uk.co.obtenix.mybentley.webforms.UserSessionConfiguration
import uk.co.obtenix.mybentley.webforms.WebForm

class AddVehicleWebForm(
    uri: Uri,
    private val cookies: Set<Cookie>
) : WebForm(
    id = "AddVehicle",
    title = R.string.add_vehicle_web_form_title.getStringWithArgs(),
    userSessionConfigurations = listOf(UserSessionConfiguration.IdkSessionRestoration())
) {
    override val uriProvider = UriProvider.Static(uri)

    override val headers: Set<Pair<String, String>> = cookies.map { "Cookie" to "${it.name}=${it.value}" }.toSet()
}
