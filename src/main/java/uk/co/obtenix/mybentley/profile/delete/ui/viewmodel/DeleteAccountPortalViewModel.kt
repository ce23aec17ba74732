/*
 * Provides the delete-account web form from WebFormFactory. It also turns SDK errors raised during
 * the form into a banner in the profile group.
 */
package uk.co.obtenix.mybentley.profile.delete.ui.viewmodel

import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.ui.banner.BannerNotification
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.formatString
import uk.co.obtenix.mybentley.webforms.WebForm
import uk.co.obtenix.mybentley.webforms.WebFormFactory
import uk.co.obtenix.mybentley.webforms.WebFormType
import uk.co.obtenix.mybentley.webforms.ui.viewmodel.WebFormViewModel

class DeleteAccountPortalViewModel : WebFormViewModel() {

    /**
     * Created once per view model instance, and each portal launch supplies a new instance.
     */
    override val webForm: WebForm = WebFormFactory.create(WebFormType.DELETE_ACCOUNT)

    /**
     * Each error presents a banner with the localized deletion-error message alongside the SDK
     * error itself.
     */
    override fun onError(error: SDKError) {
        BannerNotification.presentSdkError(
            formatString(R.string.delete_account_error),
            error,
            group = BannerGroup.PROFILE
        )
    }
}
