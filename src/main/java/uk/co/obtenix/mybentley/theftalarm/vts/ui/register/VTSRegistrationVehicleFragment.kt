/*
 * Adapts the shared vehicle screen to registration: after the base view setup it ties the continue
 * button to canSubmitBindable, shows a dropdown arrow on the vehicle field, and opens a filterable
 * list over the same view model when the field is tapped. Confirming sends the flow to
 * ADD_SECURITY_LANGUAGE and closing goes back, both through the nullable registerDelegate, so
 * nothing happens when it is null.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.register

import android.os.Bundle
import android.view.View
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.list.filterablelist.SelectableFilterListFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSVehicleFragment
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSVehicleViewModel

class VTSRegistrationVehicleFragment : VTSVehicleFragment() {

    override val title: String =
        formatString(R.string.vts_registration_vehicle_toolbar_subtitle)
    override val titleText: String =
        formatString(R.string.vts_registration_toolbar_title)
    override fun getEndIconResId(): Int = R.drawable.ic_close_white

    override fun onEndIconClick() {
        viewModel.vtsRegisterDelegate?.navigateBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.button.bindEnabled(viewLifecycleOwner, viewModel.canSubmitBindable)

        // Zero leaves the left, top and bottom slots empty, so only the arrow appears, on the
        // right.
        binding.colourInput.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_combobox_arrow_enabled,
            0
        )

        binding.colourInput.setOnClickListener {
            // This fragment's isEnabled is forwarded here, whereas the language step always passes
            // false.
            pushFragment(
                SelectableFilterListFragment.newInstance(
                    viewModel,
                    isEnabled()
                ),
                false
            )
        }
    }

    override fun onConfirm() {
        viewModel.vtsRegisterDelegate?.goToItem(VTSRegistrationFragmentItem.ADD_SECURITY_LANGUAGE)
    }

    companion object {
        fun newInstance(viewModel: VTSVehicleViewModel): VTSRegistrationVehicleFragment {
            return VTSRegistrationVehicleFragment().apply {
                this.viewModel = viewModel
            }
        }
    }
}
