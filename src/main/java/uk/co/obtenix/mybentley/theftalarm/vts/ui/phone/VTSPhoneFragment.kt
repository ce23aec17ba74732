/*
 * Lets the user pick a country dialling prefix and type a national number, then sends that number
 * to the backend so a verification code is issued, as an abstract base whose subclasses decide
 * what happens afterwards. The view model holds the selected country, the national number, the
 * editing flag and the cooldown, and the fragment binds its views to them. The editing flag
 * doubles as the error state shown on screen. The usual path is showConfirmDialog, then
 * onSubmitClicked, which either shows a cooldown dialog or calls sendVerificationCode. On success
 * the cooldown starts and onVerificationCodeSent runs; a rejected number sets the view model back
 * to editing, and the error styling follows that flag.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.phone

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bindables.addLifecycleObserver
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.viewbinders.bindText
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.common.data.BackendManager
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.SelectableFilterListFragment
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.viewmodel.SelectableFilterList
import uk.co.obtenix.mybentley.databinding.FragmentVtsRegistrationPhoneBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.ui.cooldownDialog.CooldownDialogFragment
import uk.co.obtenix.mybentley.ui.dpToPx
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.util.requestsending.launchRequestWithProgress

abstract class VTSPhoneFragment : ToolBarViewModelFragment<VTSPhoneViewModel>() {
    companion object {}

    /**
     * Runs only after the backend accepts the number and the cooldown has been started.
     */
    abstract fun onVerificationCodeSent()

    lateinit var binding: FragmentVtsRegistrationPhoneBinding
    /**
     * Passed to SelectableFilterListFragment each time the country list opens. It is false unless
     * a subclass overrides it.
     */
    open var saveChangesMandatory = false

    /**
     * Holds the error label's text colour as it comes from the layout, so the input can return to
     * that colour when the error clears. Because it is lazy, it must first be read after binding
     * is inflated, which the notifyImmediately observer below does.
     */
    private val defaultErrorColor by lazy {
        binding.errorText.currentTextColor
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVtsRegistrationPhoneBinding.inflate(inflater, container, false)

        // Renders the chosen country as its prefix, so a phonePrefix of 44 shows "+44".
        binding.hintText.bindText(viewLifecycleOwner, viewModel.selectedItemBindable) { _, _ ->
            val selectedItem = viewModel.selectedItemBindable.value
            "+${selectedItem.item.phonePrefix}"
        }
        binding.contentLayout.setOnClickListener {
            // The view model itself is the list source, so a pick in the list updates
            // selectedItemBindable and, through the binding above, the prefix text.
            presentFragmentModally(
                SelectableFilterListFragment.newInstance(viewModel as SelectableFilterList<*>, saveChangesMandatory), false
            )
        }

        binding.phoneInput.bindEditText(viewLifecycleOwner, viewModel.nationalNumberBindable)

        // Stop editing as soon as the number is changed.
        viewModel.nationalNumberBindable.addLifecycleObserver(viewLifecycleOwner) {
            viewModel.cancelEditing()
        }

        // notifyImmediately applies the styling once right away, so the fields open in the state the
        // flag already holds.
        viewModel.editingBindable.addLifecycleObserverNotifying(viewLifecycleOwner, notifyImmediately = true) {
            updateErrorAppearance()
        }

        binding.button.applySystemBarsPadding()
        // A different prefix can change the width of the country box, so the number input is
        // padded again whenever the selection changes.
        viewModel.selectedItemBindable.addLifecycleObserverNotifying(lifecycleOwner = viewLifecycleOwner, notifyImmediately = true) {
            adjustPhoneInputPadding()
        }

        // Both parts of the phone number go to the analytics masking helper.
        FSAnalyticsHelpers.excludeViews(
            listOf(binding.hintText, binding.phoneInput)
        )

        return binding.root
    }

    fun sendVerificationCode() {
        launchRequestWithProgress(
            progressText = getString(R.string.phone_verification_progress_message),
            handleSuccess = {
                viewModel.startCooldown()
                onVerificationCodeSent()
            },
            handleFailure = {
                showError(it as BentleyError)
            }
        ) {
            // Sends the full phoneNumberBindable value for this vin while the progress text is
            // shown. The onSuccess or onFailure callback above runs depending on the result.
            BackendManager.bentleyConnector.setPhoneNumber(viewModel.vin, viewModel.phoneNumberBindable.value)
        }
    }

    fun showConfirmDialog() {
        // Only the positive button has a listener. It goes through onSubmitClicked, so the
        // cooldown check still applies.
        showDialog(
            AlertDialogViewModel(
                title = getString(R.string.phone_verification_modal_engage_text_message),
                message = getString(R.string.phone_verification_description_engage, viewModel.fullNumberBindable.value),
                neutralButtonTitle = getString(R.string.phone_verification_modal_edit_text_message),
                positiveButtonTitle = getString(R.string.phone_verification_modal_send_text_message),
                positiveButtonOnClickListener = {
                    onSubmitClicked()
                }
            )
        )
    }

    fun adjustPhoneInputPadding() {
        // Until the country box has been measured, or while a layout is pending after its text
        // changed, its width is stale. In that case the padding waits for the next layout pass.
        if (!binding.contentLayout.isLaidOut || binding.contentLayout.isLayoutRequested) {
            binding.contentLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself so that each call pads only once and listeners
                    // do not pile up on every later layout.
                    view.removeOnLayoutChangeListener(this)
                    // The number text starts 10 dp past the country box. For example, a 60 px box
                    // at density 2 gives 60 + 20 = 80 px of start padding.
                    val newStartPadding = binding.contentLayout.width + 10.dpToPx(getApplicationContext())
                    val phoneInput = binding.phoneInput
                    binding.phoneInput.setPadding(newStartPadding, phoneInput.paddingTop, phoneInput.paddingEnd, phoneInput.paddingBottom)
                }
            })

            return
        }

        val newStartPadding = binding.contentLayout.width + 10.dpToPx(getApplicationContext())
        val phoneInput = binding.phoneInput
        binding.phoneInput.setPadding(newStartPadding, phoneInput.paddingTop, phoneInput.paddingEnd, phoneInput.paddingBottom)
    }

    fun onSubmitClicked() {
        // The cooldown begins in startCooldown after a successful send. While it runs, a dialog
        // with cooldownDetails is shown and no request is made.
        if (viewModel.isCoolingDown) {
            val cooldownDetails = viewModel.cooldownDetails
            presentFragmentModally(CooldownDialogFragment.newInstance(cooldownDetails))
        } else {
            sendVerificationCode()
        }
    }

    private fun updateErrorAppearance() {
        // A true value means the number was rejected or is being corrected, and it is drawn as an
        // error.
        val isError = viewModel.editingBindable.value

        val errorInputColor = if (isError) {
            color(R.color.errorColor)
        } else {
            defaultErrorColor
        }
        // A null tint clears the error tint, so both fields fall back to their own backgrounds.
        val errorInputBackgroundTint = if (isError) {
            ColorStateList.valueOf(color(R.color.errorColor))
        } else {
            null
        }

        binding.phoneInput.setTextColor(errorInputColor)
        binding.phoneInput.backgroundTintList = errorInputBackgroundTint
        binding.hintText.backgroundTintList = errorInputBackgroundTint
        binding.errorText.setVisible(isError)
    }

    private fun showError(bentleyError: BentleyError) {
        // An invalid number is shown inline through the editing state. Any other failure becomes a
        // generic banner in the VTS group.
        if (bentleyError.isPhoneNumberInvalidError()) {
            viewModel.startEditing()
        } else {
            presentSdkError(
                title = getString(R.string.global_error_generic), error = bentleyError, group = BannerGroup.VTS
            )
        }
    }
}
