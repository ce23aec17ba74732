/*
 * Builds a VTS terms web form from a Uri and exposes it through the WebFormViewModel contract,
 * showing SDK errors as a VTS-group banner.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.net.Uri
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.resolveString
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

class VTSTermsAndConditionsWebFormViewModel(uri: Uri) : WebFormViewModel() {

    /**
     * Created once at construction, so every webForm read returns this same instance rather
     * than a fresh form.
     */
    private val vtsWebForm = VTSTermsAndConditionsWebForm(uri)

    override val webForm: VTSTermsAndConditionsWebForm
        get() = vtsWebForm

    override fun onError(error: SDKError) {
        BannerNotification.presentSdkError(
            title = resolveString(R.string.vts_legal_web_form_error),
            error = error,
            group = BannerGroup.VTS
        )
    }
}
