/*
 * Runs the code-entry step of VTS registration, where the user types a code that is bound to the
 * view model. Checking the code sends an activation request with the VIN, the code and the stored
 * phone number, and on success control passes to the subclass through onVerificationSucceeded. The
 * view model's error flag recolours the input and shows the error label; recoverable errors go
 * back to the view model, and any other error becomes an SDK error banner. The resend button opens
 * a dialog that can resend the code, subject to a cooldown, or clear the code and pop back to
 * change the number. An SMS receiver is registered when the view is built and unregistered in
 * onDestroy.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationVerificationBinding
import uk.co.obtenix.mybentley.device.PhoneManager
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel.VTSRegistrationVerificationViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.viewmodel.isInvalidActivationCodeError
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.ui.cooldownDialog.CooldownDialogFragment
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithErrorBanner
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress

/**
 * Subclasses supply only what happens after a successful activation; request handling and error
 * display live here.
 */
abstract class VTSVerificationFragment : ToolBarViewModelFragment<VTSRegistrationVerificationViewModel>() {

    /**
     * Assigned in onCreateContentView, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentVtsRegistrationVerificationBinding

    /**
     * Lazily captures the error label's current text colour on first read, which happens in
     * updateErrorState after binding exists; it becomes the input's normal text colour when there
     * is no error.
     */
    private val errorColor: Int by lazy {
        resolveDefaultErrorColor()
    }

    /**
     * Registered when the fragment is constructed, because registerForActivityResult must be
     * called before the fragment reaches CREATED.
     */
    private val phoneNumberLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPhoneNumberPicked(result)
        }

    abstract fun onVerificationSucceeded()

    /**
     * The phone step records the resend through startCooldown only after the backend accepts
     * the phone number again; a failure shows a banner and records nothing.
     */
    fun resendVerificationCode() {
        launchRequestWithErrorBanner(
            progressText = formatString(R.string.vtsRequestDescription),
            handleSuccess = {
                viewModel.phoneViewModel.startCooldown()
            },
            failureTitle = formatString(R.string.vtsVerificationErrorDescription),
            block = {
                BackendManager.bentleyConnector.setPhoneNumber(
                    viewModel.vin,
                    viewModel.phoneViewModel.phoneNumberBindable.value,
                )
            },
        )
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        FragmentVtsRegistrationVerificationBinding.inflate(inflater, container, false).apply {
            binding = this

            binding.codeInput.bindEditText(viewLifecycleOwner, viewModel.codeBindable)
            // Every change to the code, including the clearing done in changeNumber, triggers
            // resetVerificationCode.
            viewModel.codeBindable.addLifecycleObserver(viewLifecycleOwner) {
                viewModel.resetVerificationCode()
            }

            viewModel.errorStateBindable.addLifecycleObserver(viewLifecycleOwner) {
                updateErrorState()
            }
            // The check button is enabled once the code field holds a whole code.
            binding.button.bindEnabled(viewLifecycleOwner, viewModel.submitEnabled)

            binding.button.setOnClickListener {
                checkVerificationCode()
            }

            binding.resendButton.applySystemBarsPadding()
            binding.resendButton.setOnClickListener {
                showRetryDialog()
            }

            // The launcher is handed over so that results from the SMS flow come back through
            // onPhoneNumberPicked; it is paired with the unregister call in onDestroy.
            PhoneManager.registerSmsReceiver(phoneNumberLauncher)

            return this.root
        }
    }

    override fun onDestroy() {
        PhoneManager.unregisterSmsReceiver()
        super.onDestroy()
    }

    /**
     * Only RESULT_OK results are forwarded to the view model; cancelled or failed results are
     * ignored.
     */
    private fun onPhoneNumberPicked(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.extractCode(
                PhoneManager.extractSmsMessage(
                    result.resultCode,
                    result.data,
                ),
            )
        }
    }

    private fun requestResend() {
        // While the cooldown is active, a modal shows the remaining time and no request is sent.
        if (viewModel.phoneViewModel.isCoolingDown) {
            presentFragmentModally(
                CooldownDialogFragment.newInstance(
                    cooldownDetails = viewModel.phoneViewModel.cooldownDetails,
                ),
            )
        } else {
            resendVerificationCode()
        }
    }

    private fun showError(error: BentleyError) {
        // Recoverable errors are left to the view model instead of producing a banner.
        if (error.isInvalidActivationCodeError()) {
            viewModel.handleRecoverableError()
        } else {
            presentSdkError(
                title = formatString(R.string.vtsVerificationErrorDescription),
                error = error,
                group = BannerGroup.VTS,
            )
        }
    }

    private fun checkVerificationCode() {
        // The code and phone number are read when the request runs, so the current field value is
        // used; a non-String code or a missing number fails the cast.
        launchRequestWithProgress(
            progressText = formatString(R.string.vtsRequestDescription),
            block = {
                BackendManager.bentleyConnector.activateWithPhoneRequest(
                    viewModel.vin,
                    viewModel.codeBindable.value,
                    viewModel.phoneViewModel.phoneNumberBindable.value,
                )
            },
            handleSuccess = {
                onVerificationSucceeded()
            },
            handleFailure = { error ->
                showError(error as BentleyError)
            },
        )
    }

    private fun resolveDefaultErrorColor(): Int =
        binding.footerText.currentTextColor

    private fun changeNumber() {
        // Clears the entered code and resets verification before returning to the previous screen,
        // where a different number can be entered.
        viewModel.codeBindable.value = ""
        viewModel.resetVerificationCode()
        popBackStack()
    }

    private fun showRetryDialog() {
        showDialog(
            AlertDialogViewModel(
                title = formatString(R.string.vtsVerificationRetryTitle),
                message = formatString(
                    R.string.vtsVerificationRetryMessage,
                    VTSRegistrationViewModel.formatPhoneNumber(
                        viewModel.phoneViewModel.phoneNumberBindable.value.countryCode,
                        viewModel.phoneViewModel.phoneNumberBindable.value.subscriberNumber,
                    ),
                ),
                positiveButtonTitle = formatString(R.string.vtsVerificationRetryResend),
                positiveButtonOnClickListener = {
                    requestResend()
                },
                negativeButtonTitle = formatString(R.string.vtsVerificationRetryChangeNumber),
                negativeButtonOnClickListener = {
                    changeNumber()
                },
                neutralButtonTitle = formatString(R.string.dialogActionLink),
            ),
        )
    }

    /**
     * Example: when the flag is true, the text and underline tint both use errorHighlight and the
     * label is shown; when it is false, the text uses the captured errorColor, the tint is cleared
     * to null so the default applies, and the label is hidden.
     */
    private fun updateErrorState() {
        val hasError: Boolean = viewModel.errorStateBindable.value
        val color = if (hasError) {
            color(R.color.errorHighlight)
        } else {
            errorColor
        }
        binding.codeInput.setTextColor(color)
        binding.codeInput.backgroundTintList =
            if (hasError) {
                ColorStateList.valueOf(color(R.color.errorHighlight))
            } else {
                null
            }
        binding.footerText.setVisible(hasError)
    }
}
