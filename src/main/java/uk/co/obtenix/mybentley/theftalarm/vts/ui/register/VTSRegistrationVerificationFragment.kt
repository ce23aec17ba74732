/*
 * Adapts the shared verification screen to registration by setting registration toolbar texts and
 * routing close and success through the view model's nullable registerDelegate, with success going
 * to VERIFY_PHONE_SUCCESSFUL.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSVerificationFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel.VTSRegistrationVerificationViewModel

class VTSRegistrationVerificationFragment : VTSVerificationFragment() {

    override val title: String = formatString(R.string.vts_registration_verification_toolbar_subtitle)
    override val titleText: String = formatString(R.string.vts_registration_toolbar_title)
    override fun getEndIconResId(): Int = R.drawable.ic_close_white

    override fun onEndIconClick() {
        viewModel.vtsRegisterDelegate?.navigateBack()
    }

    override fun onVerificationSucceeded() {
        // When vtsRegisterDelegate is null the ?. call skips navigation, so the flow stays on this
        // screen.
        viewModel.vtsRegisterDelegate?.goToItem(VTSRegistrationFragmentItem.VERIFY_PHONE_SUCCESSFUL)
    }

    companion object {
        fun newInstance(viewModel: VTSRegistrationVerificationViewModel): VTSRegistrationVerificationFragment {
            // viewModel is assigned only here, after construction.
            return VTSRegistrationVerificationFragment().apply {
                this.viewModel = viewModel
            }
        }
    }
}
