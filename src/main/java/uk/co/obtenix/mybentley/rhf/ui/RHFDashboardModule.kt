/*
 * Builds the dashboard card for remote honk and flash, binding two buttons, a deactivation notice
 * and a banner to RHFDashboardModuleViewModel bindables tied to the view lifecycle. A tap goes to
 * requestAction. For honk or flash it first shows a modal RHFDisclaimerFragment whose callback
 * calls performAction. performAction takes the PIN-protected SPIN path when
 * isRemoteServiceAvailable is true and the plain request path otherwise. Both paths end in
 * rhfViewModel.sendAction, with or without a PIN, and route failures to showError, whose retry
 * button calls performAction again.
 */
package uk.co.obtenix.mybentley.rhf.ui

import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.button.MaterialButton
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.viewbinders.bindEnabled
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bindVisibilityInverted
import de.ixmevex.viewbinders.bind
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.ApplicationContextProvider
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.common.service.rolesandrights.DeactivationReason
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleRhfBinding
import uk.co.obtenix.mybentley.errorhandling.RHFError
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.observables.iconRes
import uk.co.obtenix.mybentley.observables.userfacingString
import uk.co.obtenix.mybentley.rhf.ui.viewmodel.RHFDashboardModuleViewModel
import uk.co.obtenix.mybentley.rhf.ui.viewmodel.RHFViewModel
import uk.co.obtenix.mybentley.spin.SPINErrorVerifier
import uk.co.obtenix.mybentley.spin.mbbVerifier
import uk.co.obtenix.mybentley.spin.ui.SPINFlowPresenting
import uk.co.obtenix.mybentley.spin.ui.presentSPINFlowWithDialogErrors
import uk.co.obtenix.mybentley.spin.verifyWith
import uk.co.obtenix.mybentley.util.kotlin.stringWithArgs
import uk.co.obtenix.mybentley.util.requestsending.launchRequest
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithCompletion
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class RHFDashboardModule(val viewModel: RHFDashboardModuleViewModel) : BoundDashboardModule(), SPINFlowPresenting {
    override val viewBinding: FragmentDashboardModuleRhfBinding by viewBinding(FragmentDashboardModuleRhfBinding::inflate)

    override val visibleBindable: ValueBindable<Boolean> = viewModel.visibleBindable

    /**
     * Each onViewCreated builds and attaches a new banner and overwrites this reference with it.
     */
    private var bannerModule: RHFBannerModule? = null

    override fun onViewCreated() {
        super.onViewCreated()

        val deactivatedContainer = viewBinding.deactivatedInformation

        // Inverted binding: the deactivation panel is visible only while rhfViewModel.isEnabled is
        // false.
        deactivatedContainer.container.bindVisibilityInverted(viewLifecycleOwner, viewModel.rhf.isEnabled())
        deactivatedContainer.textView.text = viewModel.disclaimerText

        val closeButton: ImageButton = deactivatedContainer.imageButton

        // The icon is taken from the bindable's current value, not from the bound argument
        closeButton.bind(
                viewLifecycleOwner,
                viewModel.deactivationReasonBindable
        ) { button: ImageButton, _: Any? ->
            button.setImageDrawable(
                    ResourcesCompat.getDrawable(
                            ApplicationContextProvider.applicationContext.resources,
                            viewModel.deactivationReasonBindable.value.iconRes, null
                    )
            )
        }

        // The reason is read at tap time, so the dialog title matches the current deactivation
        // reason, not the one present when the view was built.
        closeButton.setOnClickListener {
            val dialog = AlertDialogs.createMessageDialog(
                    message = viewModel.disclaimerText,
                    title = viewModel.deactivationReasonBindable.value.userfacingString
            )
            showDialog(dialog)
        }

        val honkButton = viewBinding.secondButton.materialButton.apply {
            contentDescription = stringWithArgs(R.string.rhf_honk_content_description)
            text = contentDescription
        }

        // While honkEnabled is true the button stops taking clicks and focus. The same bindable
        // shows the progress bar and hides the leading icon further down, so these three change
        // together.
        honkButton.bind(viewLifecycleOwner, viewModel.honkEnabled){ button: MaterialButton, enabled: Any? ->
            button.isClickable = enabled != true
            button.isFocusable = enabled != true
        }

        // The enabled look comes from enabledIdle, separate from the clickable and focusable
        // handling above.
        honkButton.bindEnabled(viewLifecycleOwner, viewModel.enabledIdle)

        honkButton.setOnClickListener {
            requestAction(RHFViewModel.Action(RHFViewModel.Operation.HONK))
        }

        val flashButton = viewBinding.firstButton.materialButton.apply {
            contentDescription = stringWithArgs(R.string.rhf_flash_content_description)
            text = contentDescription
        }

        flashButton.bind(viewLifecycleOwner, viewModel.flashEnabled){ button: MaterialButton, enabled: Any? ->
            button.isClickable = enabled != true
            button.isFocusable = enabled != true
        }

        // Flash's enabled look is bound to pendingAction rather than enabledIdle.
        flashButton.bindEnabled(viewLifecycleOwner, viewModel.pendingAction)

        flashButton.setOnClickListener {
            requestAction(RHFViewModel.Action(RHFViewModel.Operation.FLASH))
        }

        // Each progress bar shows while its bindable is true. The leading icons use the inverse
        // binding, so each button shows either its icon or its spinner.
        viewBinding.secondButton.progressBar.bindVisibility(viewLifecycleOwner, viewModel.honkEnabled)
        viewBinding.firstButton.progressBar.bindVisibility(viewLifecycleOwner, viewModel.flashEnabled)

        viewBinding.firstButton.icon.apply {
            setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_rhf_flash)
            )
        }.bindVisibilityInverted(viewLifecycleOwner, viewModel.flashEnabled)

        viewBinding.secondButton.icon.apply {
            setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_rhf_honk)
            )
        }.bindVisibilityInverted(viewLifecycleOwner, viewModel.honkEnabled)

        bannerModule = RHFBannerModule(viewModel.rhf).also {
            it.registerPendingActionStatusOnPropertyChangedCallback(viewLifecycleOwner)
        }
    }

    /**
     * For actions that shouldConfirm accepts, the lambda given to createDisclaimerViewModel
     * captures the action, so performAction runs with it only when the disclaimer view model
     * invokes the callback. Any other action is performed at once.
     */
    fun requestAction(action: RHFViewModel.Action) {
        if(viewModel.shouldConfirm(action)){
            val rhfDisclaimerViewModel = viewModel.createDisclaimerViewModel(action) {
                performAction(action)
            }

            presentFragmentModally(RHFDisclaimerFragment.create(rhfDisclaimerViewModel))
        } else {
            performAction(action)
        }
    }

    /**
     * Availability is checked on every call, so a retry from showError follows the current state
     * rather than the state at the first attempt.
     */
    fun performAction(action: RHFViewModel.Action) {
        if(viewModel.isRemoteServiceAvailable()) {
            handleCarSignalSendingWithSPIN(action)
        } else {
            handleCarSignalSending(action)
        }
    }

    /**
     * Sends without a PIN. the loading handler dismisses the presented dialog when the request finishes, and a
     * failure opens showError for the same action so it can be retried.
     */
    fun handleCarSignalSending(action: RHFViewModel.Action) {
        launchRequestWithCompletion(
            handleLoadingChanged = { isLoading -> if (!isLoading) dismissDialog() },
            handleFailure = { e ->
                showError(e, action)
            }
        ) {
            viewModel.rhf.sendAction(action)
        }
    }

    /**
     * Asks for a PIN with a title and text chosen per operation, then calls sendAction with the
     * entered PIN.
     */
    fun handleCarSignalSendingWithSPIN(action: RHFViewModel.Action) {
        presentSPINFlowWithDialogErrors(
            spinMessage = stringWithArgs(getMessageRes(action)),
            failureDialogTitle = stringWithArgs(getTitleRes(action)),
            spinErrorVerifier = SPINErrorVerifier<RHFError> { rhfError ->
                when(rhfError) {
                    // An unknown user location gets this module's own error dialog, and Canceled
                    // is returned to the SPIN flow.
                    RHFError.UnknownUserLocationError -> {
                        showError(rhfError, action)
                        SPINErrorVerifier.Result.Canceled()
                    }
                    is RHFError.RequestFailed -> {
                        // A failed request is judged by mbbVerifier on its wrapped mbbError, which
                        // decides the result handed back to the SPIN flow.
                        mbbVerifier().verifyWith(rhfError, rhfError.mbbError)
                    }
                }
            },
            handleLoadingChanged = { isLoading ->
                if (!isLoading) dismissDialog()
            },
            performRequest = { pin ->
                viewModel.rhf.sendAction(action, pin)
            }
        )
    }

    fun showError(error: SDKError, action: RHFViewModel.Action) {
        // Picks the body text as getMessageRes does. For example, FLASH with remote service
        // available gives rhf_flash_request_message, while the same action without it gives
        // rhf_request_message.
        val args = (if (viewModel.isRemoteServiceAvailable()) {
            when (action.operation) {
                RHFViewModel.Operation.HONK -> R.string.rhf_honk_request_message
                RHFViewModel.Operation.FLASH -> R.string.rhf_flash_request_message
                RHFViewModel.Operation.HONK_AND_FLASH -> R.string.rhf_honk_and_flash_request_message
                else -> R.string.rhf_request_message
            }
        } else {
            R.string.rhf_request_message
        })

        // The positive button retries through performAction with the same action, which may lead
        // back to this dialog. The negative button only dismisses.
        val errorDialog = AlertDialogs.createDialogFromResources(
            titleStringResource = args,
            error = error,
            positiveClickListener = { _ ->
                performAction(action)
            },
            dismissListener = {
                dismissDialog()
            }
        )

        showDialog(errorDialog)
    }

    /**
     * As an expression body the when must cover every Operation, so a new operation will not
     * compile until it gets a title here.
     */
    fun getTitleRes(action: RHFViewModel.Action): Int =
        when (action.operation) {
            RHFViewModel.Operation.HONK -> R.string.rhf_honk_spin_title
            RHFViewModel.Operation.FLASH -> R.string.rhf_flash_spin_title
            RHFViewModel.Operation.HONK_AND_FLASH -> R.string.rhf_honk_and_flash_spin_title
        }

    /**
     * Without remote service the generic message is returned whatever the operation.
     */
    fun getMessageRes(action: RHFViewModel.Action): Int {
        if(!viewModel.isRemoteServiceAvailable()) {
            return R.string.rhf_request_message
        }

        return when (action.operation) {
            RHFViewModel.Operation.HONK -> R.string.rhf_honk_request_message
            RHFViewModel.Operation.FLASH -> R.string.rhf_flash_request_message
            RHFViewModel.Operation.HONK_AND_FLASH -> R.string.rhf_honk_and_flash_request_message
            else -> R.string.rhf_request_message
        }
    }

    companion object : DashboardModule.Initializer {
        override fun create(
            vehicleViewModel: VehicleViewModel,
            userAccountViewModel: UserAccountViewModel?
        ): RHFDashboardModule? {
            // When the view model factory returns null, no module is created for this vehicle and
            // account.
            return RHFDashboardModuleViewModel.initializer(vehicleViewModel, userAccountViewModel)?.let {
                RHFDashboardModule(it)
            }
        }
    }
}
