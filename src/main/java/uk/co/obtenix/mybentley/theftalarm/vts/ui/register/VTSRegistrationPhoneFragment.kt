/*
 * Fits the shared phone screen into registration with its own title, icon and tracking name. Once
 * the view exists, the button's enabled state follows saveEnabledBindable. A click either asks for
 * verification or, when the number is invalid, returns to editing. Asking for verification is
 * turned into a move to the verify-phone step through the optional register delegate. Every time
 * the view is created, a phone number hint is also requested, and the picked number comes back
 * through phoneNumberLauncher into the view model.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.device.PhoneManager
import uk.co.obtenix.mybentley.theftalarm.vts.ui.phone.VTSPhoneFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.phone.VTSPhoneViewModel

class VTSRegistrationPhoneFragment : VTSPhoneFragment() {

    private val screenTitle: String = formatString(R.string.vts_registration_phone_title)
    private val trackingName: String = formatString(R.string.vts_registration_header_title)

    @DrawableRes
    private val iconRes: Int = R.drawable.ic_toolbar_end

    override fun onVerificationCodeSent() {
        viewModel.vtsRegisterDelegate?.goToItem(VTSRegistrationFragmentItem.VERIFY_PHONE)
    }

    override fun onEndIconClick() {
        viewModel.vtsRegisterDelegate?.navigateBack()
    }

    override val title: String
        get() = screenTitle

    override fun getEndIconResId(): Int = iconRes

    override val titleText: String
        get() = trackingName

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.button.bindEnabled(viewLifecycleOwner, viewModel.saveEnabledBindable)
        binding.button.setOnClickListener {
            // The number is checked again on click, so an invalid one sends the user back to
            // editing instead of requesting verification.
            if (viewModel.isPhoneNumberValid()) {
                showConfirmDialog()
            } else {
                viewModel.startEditing()
            }
        }
        // Runs on every view creation, so recreating the view asks for the hint again.
        PhoneManager.requestPhoneHint(phoneNumberLauncher)
    }

    companion object {
        fun newInstance(viewModel: VTSPhoneViewModel): VTSRegistrationPhoneFragment {
            val fragment = VTSRegistrationPhoneFragment()
            fragment.viewModel = viewModel
            return fragment
        }
    }

    // Receives the number picked from the phone number hint
    private val phoneNumberLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        PhoneManager.retrieveHintNumber(result.data)?.let {
            // Skipped when no number comes back from the hint result; the second argument is
            // passed as null.
            viewModel.updateFromPhoneNumber(it, null)
        }
    }
}
