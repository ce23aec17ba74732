/*
 * Defines the add-vehicle web form with a fixed URI, a title and an analytics id. It hides the
 * close button and restores the identity-kit session. The cookie strings given at construction are
 * returned unchanged as its headers.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

import android.net.Uri
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.webforms.UserSessionConfiguration
import uk.co.obtenix.mybentley.webforms.WebForm

class AddVehicleWebForm(
    uri: Uri,
    private val cookies: MutableSet<String>
) : WebForm(
    analyticsId = "AddVehicle",
    pageTitle = R.string.add_vehicle_web_form_title.getStringWithArgs(),
    hideCloseButton = true,
    sessionConfigurations = listOf(UserSessionConfiguration.IdkSessionRestoration())
) {
    override val uriProvider = UriProvider.Static(uri)

    override fun getHeaders(): MutableSet<String> = cookies
}
