/*
 * Web form for the tracking terms and conditions that always loads the given URI, under a fixed
 * analytics page name and a resource title.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.net.Uri

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.webforms.WebForm

class VTSTermsAndConditionsWebForm(uri: Uri) : WebForm(
    id = "VTSRegistration",
    title = getStringWithArgs(R.string.vts_terms_and_conditions_web_form_title),
    false,
) {
    override val uriProvider = UriProvider.Static(uri)
}
