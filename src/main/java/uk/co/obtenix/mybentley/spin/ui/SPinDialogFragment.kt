/*
 * Shows a secure SPIN entry screen built with Compose and driven by a SpinViewModel. The
 * companion's show either sends the user to an alert that offers to set a new SPIN, or passes a
 * new instance to the presenter. While the view exists, the window is marked secure and the status
 * bar is dark. Each resume asks for input: biometric entry first when it is enabled, and the
 * keyboard otherwise or after a biometric failure. The Compose content reacts to uiState.result by
 * dismissing, and may offer biometric enrolment once a SPIN is valid.
 */
package uk.co.obtenix.mybentley.spin.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.extensions.warnSdkError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.DialogPresenting
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.common.ui.BaseFragment
import uk.co.obtenix.mybentley.fragment.FragmentPresenting
import uk.co.obtenix.mybentley.fragment.StatusBarBackground
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.fragment.restorableState
import uk.co.obtenix.mybentley.profile.biometricauth.domain.BiometricAuthenticationManager
import uk.co.obtenix.mybentley.profile.biometricauth.ui.EnableBiometricAuthFragment
import uk.co.obtenix.mybentley.profile.biometricauth.ui.viewmodel.BiometricAuthViewModel
import uk.co.obtenix.mybentley.spin.data.model.SPin
import uk.co.obtenix.mybentley.spin.edit.ui.SPinEditFragment
import uk.co.obtenix.mybentley.spin.edit.ui.viewmodel.SPinEditViewModel
import uk.co.obtenix.mybentley.spin.ui.viewmodel.SpinViewModel
import uk.co.obtenix.mybentley.util.hideKeyboardFromFragment
import uk.co.obtenix.mybentley.util.showKeyboardFromFragment
import uk.co.obtenix.mybentley.util.compose.bentleyComposeViewForBaseFragment
import uk.co.obtenix.mybentley.util.compose.onDispose
import uk.co.obtenix.mybentley.util.kotlin.getFormattedString

class SPinDialogFragment: BaseFragment() {
    /**
     * Assigned in newInstance. Every lifecycle method below reads it through the restorableState
     * delegate.
     */
    private var viewModel: SpinViewModel by restorableState("viewModel")
    /**
     * Resolved once, when the fragment is constructed, so getTitle returns the same string for the
     * fragment's whole life.
     */
    private val titleText: String = getFormattedString(R.string.spin_dialog_title)
    override val title: String get() = titleText
    /**
     * lateinit, set only by newInstance. Reading it on an instance built any other way throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onCancel: () -> Unit
    companion object {
        fun newInstance(
            viewModel: SpinViewModel,
            onCancel: () -> Unit
        ): SPinDialogFragment {
            val fragment = SPinDialogFragment()
            fragment.viewModel = viewModel
            fragment.onCancel = onCancel
            return fragment
        }

        fun show(
            uiPresenting: FragmentPresenting,
            viewModel: SpinViewModel,
            animated: Boolean,
            userTriggered: Boolean,
            onCancel: () -> Unit
        ) {
            // When a reset is required, no SPIN fragment is built. The alert's positive button
            // opens SPinEditFragment with purpose SET, but only if spinService is non-null;
            // otherwise the tap does nothing further.
            if (viewModel.isSpinResetRequired) {
                (uiPresenting as DialogPresenting).showDialog(
                    AlertDialogViewModel(
                        getFormattedString(R.string.spin_reset_required_title),
                        getFormattedString(R.string.spin_reset_required_message),
                        positiveButtonTitle = getFormattedString(R.string.spin_reset_required_set_spin),
                        positiveButtonOnClickListener = { _: View ->
                            viewModel.spinService?.let {
                                uiPresenting.pushFragment(
                                    SPinEditFragment.newInstance(SPinEditViewModel(SPinEditViewModel.Purpose.SET, it))
                                )
                            }
                        }
                    )
                )
                return
            }
            uiPresenting.hideFragment(newInstance(viewModel, onCancel), animated, userTriggered)
        }
    }

    /**
     * Undoes the setSecure(true) and dark status bar applied in onViewCreated, so they do not
     * outlive this screen.
     */
    override fun onDestroyView() {
        uiPresenting?.setSecure(false)
        uiPresenting?.requestStatusBarColor()
        super.onDestroyView()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = bentleyComposeViewForBaseFragment(inflater) {

        val uiState by viewModel.uiState.collectAsState()
        val uiPresenting = LocalUIPresenting.current

        // Keyed on result, so the effect runs again only when the result changes, not on every
        // recomposition.
        LaunchedEffect(uiState.result) {
            when (uiState.result) {
                SpinViewModel.SPINResult.SPIN_VALID -> {
                    // Dismisses before presenting, so the enrolment screen is presented after this
                    // one is popped, using the spin from the same state snapshot.
                    onDismiss()
                    uiPresenting.presentEnableBiometric(uiState.spin)
                }
                SpinViewModel.SPINResult.SPIN_CANCELED -> {
                    onDismiss()
                }
                else -> {
                    // Do nothing.
                }
            }
        }

        // Leaving composition cancels any pending entry on the view model.
        onDispose {
            viewModel.cancelSpinEntry()
        }

        SpinDialogScreen(uiState, ::onDismiss, viewModel::onValueChange)
    }

    override fun onPause() {
        hideKeyboardFromFragment()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the background prompts again for biometrics or
        // the keyboard.
        requestSpinInput()
    }

    /**
     * forceKeyBoard true skips the biometric branch. The failure path passes true so that a failed
     * prompt leads to the keyboard instead of another prompt.
     */
    private fun requestSpinInput(forceKeyBoard: Boolean = false) {
        if (viewModel.uiState.value.isCoolDownActive) {
            // Don't request the user input if cool down is active
            return
        }
        // Example: biometrics enabled and forceKeyBoard false gives the biometric prompt; a
        // Failure calls back here with true and the keyboard appears.
        if (BiometricAuthenticationManager.hasEnabledBiometricsAuthentication(ApplicationContextProvider.applicationContext) && !forceKeyBoard) {
            presentBiometricSpinEntry()
        } else {
            showKeyboardFromFragment()
        }
    }

    private fun presentBiometricSpinEntry(): Job =
        launch(Dispatchers.Main) {
            // If biometrics are unavailable or the SPIN biometric preference is off, the keyboard
            // is shown instead of a prompt.
            if (!BiometricAuthenticationManager.checkIsBiometricAuthenticationAvailable(ApplicationContextProvider.applicationContext) || !Preferences.isSPinBiometricsEnabled.value) {
                requestSpinInput(true)
                return@launch
            }
            val promptInfo = BiometricAuthenticationManager.buildPromptInfo()
            // authenticate suspends on the main dispatcher until the prompt completes.
            when (val result = BiometricAuthenticationManager.authenticate(this@SPinDialogFragment, promptInfo)) {
                is Success -> {
                    // The secret returned on Success is submitted as biometric input; the view
                    // model then sets uiState.result.
                    viewModel.submitSpin(SpinViewModel.InputMethod.Biometric, result.result)
                }
                is Failure -> {
                    L.warnSdkError(result.error) { "presentBiometricSpinEntry(): Biometric SPIN entry has failed" }
                    requestSpinInput(true)
                }
            }
        }

    /**
     * An extension on UIPresenting so it can be called on the presenter taken from
     * LocalUIPresenting. Enrolment is offered only when checkCanBiometricAuthenticationBeEnabled allows it.
     */
    private fun UIPresenting.presentEnableBiometric(spin: String) {
        if (BiometricAuthenticationManager.checkCanBiometricAuthenticationBeEnabled(ApplicationContextProvider.applicationContext)) {
            pushFragment(
                EnableBiometricAuthFragment.newInstance(BiometricAuthViewModel(SPin(spin)))
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with onDestroyView, which clears both settings.
        uiPresenting?.setSecure(true)
        uiPresenting?.requestStatusBarColor(StatusBarBackground.DARK)
    }

    /**
     * Shared by the screen's dismiss callback and the result effect. Hiding the keyboard first
     * keeps it from staying open after the pop.
     */
    private fun onDismiss() {
        hideKeyboardFromFragment()
        uiPresenting?.popBackStack()
    }
}
