/*
 * Shows the add-vehicle web form inside a web form fragment with a localized title and loading
 * text. newInstance and create both just attach the given view model. On destroy, the view model
 * is told the web view closed before the superclass tears down.
 */
package uk.co.obtenix.mybentley.addvehicle.ui

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.ui.viewmodel.AddVehicleWebFormViewModel
import uk.co.obtenix.mybentley.common.ui.withViewModel
import uk.co.obtenix.mybentley.webforms.ui.WebFormFragment

class AddVehicleWebFormFragment : WebFormFragment<AddVehicleWebFormViewModel>() {
    override val title: String = formatString(R.string.add_vehicle_title)

    override val progressText: String
        get() = formatString(R.string.web_form_loading)

    companion object {
        @JvmStatic
        fun newInstance(model: AddVehicleWebFormViewModel): AddVehicleWebFormFragment =
            AddVehicleWebFormFragment.create(model)

        fun create(viewModel: AddVehicleWebFormViewModel) =
            AddVehicleWebFormFragment().withViewModel(viewModel)
    }

    override fun onDestroy() {
        if (activity?.isChangingConfigurations != true) {
            viewModel.onWebViewClosed()
        }
        super.onDestroy()
    }
}
