/*
 * Shows the VIN for the user to confirm or edit, with the text field bound to the view model's
 * vinText and the confirm button enabled only while vinNotEmpty holds. Confirm and the underline
 * link hand off to the view model's fragment delegate, either to accept the VIN or to show the
 * scanner again.
 */
package uk.co.obtenix.mybentley.addvehicle.vinscanner.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.ixmevex.viewbinders.bindEnabled
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragmentItem
import uk.co.obtenix.mybentley.addvehicle.ui.viewmodel.AddVehicleViewModel
import uk.co.obtenix.mybentley.analytics.fragmentTag
import uk.co.obtenix.mybentley.databinding.FragmentVinConfirmBinding
import uk.co.obtenix.mybentley.fragment.ToolBarViewModelFragment
import uk.co.obtenix.mybentley.observables.bindEditText
import uk.co.obtenix.mybentley.ui.applySystemBarsPadding

class VINConfirmFragment : ToolBarViewModelFragment<AddVehicleViewModel>() {

    companion object {
        /**
         * The caller's view model is set on the new instance, so this screen reads and writes the
         * same vinText as the caller.
         */
        fun newInstance(viewModel: AddVehicleViewModel): VINConfirmFragment {
            return VINConfirmFragment().apply {
                this.viewModel = viewModel
            }
        }
    }

    override val title: String = formatString(R.string.vin_confirm_title)
    override val titleText: String = formatString(R.string.vin_confirm_title_text)

    lateinit var binding: FragmentVinConfirmBinding

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVinConfirmBinding.inflate(inflater, container, false)
        // The bindings use viewLifecycleOwner, so they stop when the view is destroyed rather than
        // the fragment.
        binding.input.bindEditText(viewLifecycleOwner, viewModel.vinText)
        binding.confirmButton.bindEnabled(viewLifecycleOwner, viewModel.vinNotEmpty)

        binding.confirmButton.setOnClickListener {
            viewModel.fragmentDelegate?.onNextClicked()
        }

        binding.underlineText.setOnClickListener {
            viewModel.fragmentDelegate?.showItem(AddVehicleFragmentItem.VIN_SCANNER)
        }
        binding.underlineText.applySystemBarsPadding()

        return binding.root
    }

    override fun onBackPressed(): Boolean {
        // Back goes to the delegate when there is one; with no delegate the toolbar fragment's
        // default handling applies.
        return viewModel.fragmentDelegate?.onBackPressed(fragmentTag()) ?: super.onBackPressed()
    }
}
