/*
 * Wraps a DataServiceWebForm for the given URI and reports its SDK errors as banners, using the
 * generic error title and the backend-exception group, as CubicDataPlansWebFormViewModel does.
 */
package uk.co.obtenix.mybentley.dataservice.ui.viewmodel

import android.net.Uri
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.dataservice.ui.DataServiceWebForm
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.getStringById
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

class DataServiceWebFormViewModel(uri: Uri) : WebFormViewModel() {

    override val webForm = DataServiceWebForm(uri = uri)

    /**
     * Uses the shared BannerNotification instance, so the error is shown without any fragment or
     * presenter reference.
     */
    override fun onError(error: SDKError) {
        BannerNotification.presentSdkError(
            title = getStringById(R.string.error_generic_title),
            error = error,
            group = BannerGroup.BACKEND_EXCEPTION
        )
    }
}
