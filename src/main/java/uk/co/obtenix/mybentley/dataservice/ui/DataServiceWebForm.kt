/*
 * Describes the data service web form: a fixed URI given at construction, the feature name
 * "DataService", the header string as its title, and external links enabled.
 */
package uk.co.obtenix.mybentley.dataservice.ui

import android.net.Uri
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.webforms.WebForm

class DataServiceWebForm(uri: Uri) :
    WebForm(
        featureName = "DataService",
        title = getAppString(R.string.dataServiceHeader),
        isExternalLinksEnabled = true
    ) {
    override val uriProvider: UriProvider.Static = UriProvider.Static(uri)
}
