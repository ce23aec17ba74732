/*
 * Lets the user enter and submit an S-PIN for one of the purposes in SPinEditViewModel.Purpose,
 * drawing a Compose screen from the view model's uiState flow. Each field change goes to the view
 * model, and choosing a purpose either submits right away or, for RESET, asks for confirmation
 * first. Submission runs viewModel.saveSpin through presenting.launchRequest, which shows a
 * blocking progress screen and then takes the success or the error path. After success, purposes
 * other than SET may run a biometric verification before the screen is popped. The window is
 * marked secure from onViewCreated until onDestroyView.
 */
package uk.co.obtenix.mybentley.spin.edit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import de.ixmevex.bentleyui.components.BannerGroup
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.rolesandrights.SecurePinError
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.UIPresentingDelegate
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.spin.failureTitleId
import uk.co.obtenix.mybentley.spin.progress
import uk.co.obtenix.mybentley.spin.successTitle
import uk.co.obtenix.mybentley.spin.title
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel
import uk.co.obtenix.mybentley.ui.banner.presentFeedback
import uk.co.obtenix.mybentley.util.compose.ToolbarContent
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.onDispose
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.kotlin.getAppString
import uk.co.obtenix.mybentley.util.loadables.RefreshTrigger
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.blockingProgressScreenBehaviour
import uk.co.obtenix.mybentley.util.requestsending.errorBannerBehaviour
import uk.co.obtenix.mybentley.util.requestsending.launchRequest
import uk.co.obtenix.mybentley.util.requestsending.rememberUiRequestSendingPresenting
import uk.co.obtenix.mybentley.util.requestsending.successBannerBehaviour

class SPinEditFragment : BaseFragment(), UIPresentingDelegate {
    /**
     * The fragment does not create this view model; it is held through restorableState, so
     * newInstance must assign it before onCreateView reads it.
     */
    private var viewModel: SPinEditViewModel by restorableState("viewModel")

    override var title: String? = getAppString(R.string.spin_edit_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return bentleyComposeViewForBaseFragment(inflater) {
            ComposeContent()
        }
    }

    @Composable
    private fun ComposeContent() {
        // Each new uiState value recomposes the screen, and the toolbar title follows the current
        // purpose.
        val uiState by viewModel.uiState.collectAsState()
        val presenting = rememberUiRequestSendingPresenting()
        val keyboardController = LocalSoftwareKeyboardController.current

        // Registers viewModel.leaveScreen to run when this content leaves composition.
        onDispose { viewModel.leaveScreen() }
        ToolbarContent(
            title = uiState.purpose.title,
            content = { ScreenContent(keyboardController, presenting, uiState) }
        )
    }

    @Composable
    private fun ScreenContent(
        keyboardController: SoftwareKeyboardController?,
        presenting: UIRequestSendingPresenting,
        uiState: SPINEditUiState
    ) {
        // The three change callbacks go to oldSpinChanged, newSpinChanged and confirmSpinChanged
        // in that order, so swapping them would route input to the wrong field of the view model.
        SPinEditScreen(
            uiState = uiState,
            controller = keyboardController,
            oldPinChanged = viewModel::oldSpinChanged,
            newPinChanged = viewModel::newSpinChanged,
            confirmPinChanged = viewModel::confirmSpinChanged,
            submitSpin = {
                onPurposeSelected(presenting, it)
            }
        )
    }

    /**
     * Only RESET goes through a confirmation dialog; every other purpose is submitted at once.
     */
    private fun onPurposeSelected(presenting: UIRequestSendingPresenting, purpose: SPinEditViewModel.Purpose) {
        if (purpose == SPinEditViewModel.Purpose.RESET) {
            showResetConfirmation(presenting, purpose)
        } else {
            submitSpin(presenting, purpose)
        }
    }

    /**
     * The confirm action calls submitSpin with the same presenting and purpose, so closing the
     * dialog any other way sends nothing.
     */
    private fun showResetConfirmation(presenting: UIRequestSendingPresenting, purpose: SPinEditViewModel.Purpose) {
        presenting.showDialog(
            dialogViewModel = AlertDialogs.createConfirmDialog(
                title = getAppString(R.string.spin_reset_confirmation_title),
                message = getAppString(R.string.spin_reset_confirmation_message),
                onConfirm = { submitSpin(presenting, purpose) }
            )
        )
    }


    /**
     * Runs after a successful submission. SET always pops at once. Other purposes show the
     * biometric prompt only when the device can enable biometric authentication and the S-PIN
     * biometrics preference is on; in every other case the screen pops with no prompt.
     */
    private fun checkForBiometricAuthenticationPrompt(
        presenting: UIRequestSendingPresenting, purpose: SPinEditViewModel.Purpose
    ) {
        if (purpose != SPinEditViewModel.Purpose.SET) {
            val biometricAuthenticationManager = BiometricAuthenticationManager

            if (biometricAuthenticationManager.checkCanBiometricAuthenticationBeEnabled(
                    ApplicationContextProvider.applicationContext
                ) &&
                Preferences.isSPinBiometricsEnabled.value
            ) {
                val biometricsPromptInfo = biometricAuthenticationManager.buildPromptInfo()
                // Both outcomes of the verification show a banner and then pop, so the screen
                // closes whether or not biometrics succeed.
                presenting.launchRequest(
                    handleSuccess = presenting.successBannerBehaviour(
                        getAppString(R.string.spin_biometric_verification_succeeded)
                    ) {
                        presenting.popBackStack()
                    },
                    handleFailure = presenting.errorBannerBehaviour(
                        title = getAppString(R.string.spin_biometric_verification_failed),
                        group = BannerGroup.SPIN
                    ) { presenting.popBackStack() }) {
                    // The fragment itself is passed as the host of the prompt, along with the
                    // prompt info built above.
                    viewModel.verifyWithBiometrics(
                        ApplicationContextProvider.applicationContext,
                        this,
                        biometricsPromptInfo
                    )
                }
            } else {
                presenting.popBackStack()
            }
        } else {
            presenting.popBackStack()
        }
    }

    private fun submitSpin(presenting: UIRequestSendingPresenting, purpose: SPinEditViewModel.Purpose) {
        // Returns without starting a request while the view model reports loading, so repeated
        // taps do not launch parallel saves.
        if (viewModel.isLoading) return
        // launchRequest runs the trailing saveSpin block while the blocking progress screen shows
        // purpose.progress, then calls handleSuccess or handleFailure with the resulting
        // error.
        presenting.launchRequest(
            handleLoadingChanged = presenting.blockingProgressScreenBehaviour(purpose.progress),
            handleSuccess = {
                hideKeyboardFromFragment()
                presenting.presentFeedback(purpose.successTitle)
                if (purpose != SPinEditViewModel.Purpose.SET) {
                    checkForBiometricAuthenticationPrompt(presenting, purpose)
                } else {
                    // For SET, the view model is told a PIN now exists and is refreshed with a
                    // forced trigger. The biometric check that follows then pops, because the
                    // purpose is SET.
                    viewModel.createSpin()
                    viewModel.refresh(RefreshTrigger.Forced)
                    checkForBiometricAuthenticationPrompt(presenting, purpose)
                }
            },
            handleFailure = { err ->
                // A wrong S-PIN only clears the inputs instead of showing an error dialog
                if (err is MBBError.SecurePin && err.error is SecurePinError.InvalidSecurePin) {
                    viewModel.resetPinInputs()
                } else {
                    // Any other error opens a dialog. Confirming it reruns submitSpin with the
                    // same purpose, and cancelling only dismisses the dialog, which leaves the
                    // screen open.
                    presenting.showDialog(
                        AlertDialogs.createDialogFromResources(
                            titleStringResource = purpose.failureTitleId,
                            error = err,
                            positiveClickListener = { submitSpin(presenting, purpose) },
                            dismissListener = { presenting.dismissDialog() }
                        )
                    )
                }
            }
        ) {
            viewModel.saveSpin()
        }
    }

    override fun onDestroyView() {
        // Clears the secure flag set in onViewCreated before the view is torn down, so the flag
        // does not outlast this screen.
        systemUIManaging?.setSecure(false)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks the window secure while PIN entry is visible; if systemUIManaging is
        // null, nothing changes.
        systemUIManaging?.setSecure(true)
    }

    companion object {
        /**
         * Assigns the view model right after construction, before the fragment is attached or its
         * view is created.
         */
        fun newInstance(viewModel: SPinEditViewModel) = SPinEditFragment().apply { this.viewModel = viewModel }
    }
}
