/*
 * Describes the data service web form: a fixed URI given at construction, the id "DataService"
 * and the header string as its title.
 */
package uk.co.obtenix.mybentley.dataservice.ui

import android.net.Uri
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.webforms.WebForm

class DataServiceWebForm(uri: Uri) :
    WebForm(
        id = "DataService",
        title = getAppString(R.string.dataServiceHeader),
    ) {
    override val uriProvider: UriProvider.Static = UriProvider.Static(uri)
}
