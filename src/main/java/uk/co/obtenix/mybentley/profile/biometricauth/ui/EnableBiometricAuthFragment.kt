/*
 * Shows a page that offers biometric unlock of the SPin and handles the user's choice. The enable
 * button launches a request that asks the view model to store the SPin in the biometric keychain
 * behind a system prompt. On success it shows a banner and then leaves the page; on failure it
 * shows an error banner in the SPIN group. The decline button leaves the page and records the
 * refusal in preferences.
 */
package uk.co.obtenix.mybentley.profile.biometricauth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import de.ixmevex.bentleyui.components.BannerGroup
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.databinding.FragmentEnableBiometricAuthBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.profile.biometricauth.ui.viewmodel.BiometricAuthViewModel
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.util.requestsending.errorBannerBehaviour
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithCompletion
import uk.co.obtenix.mybentley.util.requestsending.successBannerBehaviour

class EnableBiometricAuthFragment : ToolBarViewModelFragment<BiometricAuthViewModel>() {

    companion object {
        /**
         * Creates the fragment with the given view model attached through withViewModel.
         */
        fun newInstance(viewModel: BiometricAuthViewModel): EnableBiometricAuthFragment =
            EnableBiometricAuthFragment().withViewModel(viewModel)
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentEnableBiometricAuthBinding.inflate(inflater, container, false)

        with(binding) {
            statusText.text = localizedString(R.string.enable_biometric_auth_headline)
            descriptionText.text = localizedString(R.string.enable_biometric_auth_description)
            secondaryButton.text = localizedString(R.string.enable_biometric_auth_enable_button)
            secondaryButton.setOnClickListener {
                enableBiometricAuthentication()
            }

            primaryButton.setOnClickListener {
                // Every tap of the decline button leaves the page and then stores the refusal flag
                // as true.
                popBackStack()
                Preferences.isBioMetricAuthenticationRefusedByUser.store(true)
            }

            primaryButton.applySystemBarsPadding()
        }


        return binding.root
    }

    fun enableBiometricAuthentication() {
        // Runs saveSpinToKeychain as a request. The success banner's handleSuccess pops the page, and
        // the error banner is grouped with the other SPIN banners.
        launchRequestWithCompletion(
            handleSuccess = successBannerBehaviour(
                title = localizedString(R.string.enable_biometric_auth_success),
                handleSuccess = { popBackStack() }),
            handleFailure = errorBannerBehaviour(
                title = localizedString(R.string.enable_biometric_auth_error),
                group = BannerGroup.SPIN
            )
        ) {
            saveSpinToKeychain()
        }
    }

    /**
     * Passes the prompt title, the prompt text (as the negative button text) and false to
     * setTitle, setNegativeButtonText and setConfirmationRequired. It then hands the built
     * prompt to the view model, with this fragment as host.
     */
    suspend fun saveSpinToKeychain() =
        viewModel.saveSpinToKeychain(this, BiometricPrompt.PromptInfo.Builder()
            .setTitle(localizedString(R.string.enable_biometric_auth_prompt_title))
            .setNegativeButtonText(localizedString(R.string.enable_biometric_auth_prompt_text))
            .setConfirmationRequired(false)
            .build())

    override val titleText: String = localizedString(R.string.enable_biometric_auth_toolbar_title)

    /**
     * Lazy, so the view model is read only when the page title is first needed.
     */
    override val title: String by lazy { viewModel.title }
}
