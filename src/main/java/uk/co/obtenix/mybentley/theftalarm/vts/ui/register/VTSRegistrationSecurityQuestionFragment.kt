/*
 * Adapts the shared security-question screen to registration: it sets registration toolbar texts,
 * ties the confirm button to submitEnabled, and on confirmation runs submitRegistration through
 * launchRequestWithErrorBanner with a lambda that moves the flow to ACTIVATION_SUBMITTED. Back and
 * forward both go through the view model's nullable vtsRegisterDelegate.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.View
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityQuestionFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.security.VTSSecurityQuestionViewModel
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithErrorBanner

class VTSRegistrationSecurityQuestionFragment : VTSSecurityQuestionFragment() {

    override val title: String = formatString(R.string.vts_registration_question_toolbar_subtitle)
    override val titleText: String = formatString(R.string.vts_registration_toolbar_title)
    override fun getEndIconResId(): Int = R.drawable.ic_close_white

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so the base fragment finishes its own setup before the confirm button
        // is touched.
        super.onViewCreated(view, savedInstanceState)

        binding.button.bindEnabled(viewLifecycleOwner, viewModel.submitEnabled)
    }

    override fun onEndIconClick() {
        // With a null vtsRegisterDelegate the ?. call makes the close icon do nothing.
        viewModel.vtsRegisterDelegate?.navigateBack()
    }

    override fun onRegistrationConfirmed() {
        // Both message strings are resolved at each confirmation, and submitRegistration is passed
        // as the request block rather than called here.
        launchRequestWithErrorBanner(
            formatString(R.string.vts_registration_submitting_message),
            {
                viewModel.vtsRegisterDelegate?.goToItem(VTSRegistrationFragmentItem.ACTIVATION_SUBMITTED)
            },
            formatString(R.string.vts_registration_failure_message),
            block = { viewModel.submitRegistration() }
        )
    }

    companion object {
        fun newInstance(viewModel: VTSSecurityQuestionViewModel): VTSRegistrationSecurityQuestionFragment {
            return VTSRegistrationSecurityQuestionFragment().apply {
                this.viewModel = viewModel
            }
        }
    }
}
