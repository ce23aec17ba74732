/*
 * Registration-flow version of the address screen, reusing VTSAddressFragment with registration
 * titles. Its end icon goes back through the view model's vtsRegisterDelegate. Next moves on to the
 * ADD_PHONE step only when the address is valid.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.View
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.theftalarm.vts.ui.address.VTSAddressFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.address.VTSAddressViewModel

class VTSRegistrationAddressFragment : VTSAddressFragment() {

    companion object {

        fun newInstance(viewModel: VTSAddressViewModel): VTSRegistrationAddressFragment =
            VTSRegistrationAddressFragment().apply {
                this.viewModel = viewModel
            }
    }

    override val title: String = formatString(R.string.vts_registration_address_title)

    override val titleText: String? = formatString(R.string.vts_registration_title_text)

    override fun getEndIconResId(): Int = R.drawable.ic_toolbar_end

    override fun onEndIconClick() {
        viewModel.vtsRegisterDelegate?.navigateBack()
    }

    override fun onSave() {
        // An invalid address keeps the user on this screen and shows the validation errors instead
        // of moving on.
        if (viewModel.showContinueBindable.value) {
            viewModel.vtsRegisterDelegate?.goToItem(VTSRegistrationFragmentItem.ADD_PHONE)
        } else {
            viewModel.showManualEntry()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ties the button's enabled state to showContinueBindable for the lifetime of the view.
        binding.button.bindEnabled(viewLifecycleOwner, viewModel.showContinueBindable)
    }
}
