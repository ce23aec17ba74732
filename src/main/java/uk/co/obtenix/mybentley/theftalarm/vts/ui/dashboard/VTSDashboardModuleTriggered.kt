/*
 * Shows a dashboard card when the theft service reports a theft or alarm, with a button that lists
 * phone numbers to call. The companion wraps a VTSDashboardTriggeredViewModel, whose
 * visibleBindable decides whether the card appears. onViewCreated fills in the message and wires
 * the button, which builds a phone number adapter and shows an alert dialog that can dismiss
 * itself.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.dashboard

import android.app.AlertDialog
import android.view.View
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.alertdialog.AlertDialogs
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleVtsTriggeredBinding
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.ui.phone.PhoneNumberAdapter
import uk.co.obtenix.mybentley.util.kotlin.SelfReference
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.selfReference
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

@Suppress("UNUSED")
class VTSDashboardModuleTriggered(private val viewModel: VTSDashboardTriggeredViewModel)
    : BoundDashboardModule() {

    override val visibleBindable = viewModel.visibleBindable
    override val viewBinding: FragmentDashboardModuleVtsTriggeredBinding by viewBinding(FragmentDashboardModuleVtsTriggeredBinding::inflate)

    companion object : DashboardModule.Initializer {
        // Yields null, so no module is added, when the triggered view model cannot be created.
        override fun create(
            vehicleViewModel: VehicleViewModel,
            userAccountViewModel: UserAccountViewModel?
        ) = VTSDashboardTriggeredViewModel.create(vehicleViewModel, userAccountViewModel)?.let {
            VTSDashboardModuleTriggered(it)
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()

        viewBinding.button.setOnClickListener(this::onButtonClicked)
        // The vehicle's display name is inserted into the localized triggered message.
        viewBinding.bodyText.text = getStringWithArgs(R.string.vts_triggered_message, viewModel.vtsViewModel.vehicle.displayName)
    }

    private fun onButtonClicked(view: View) {
        showPhoneDialog()
    }

    private fun showPhoneDialog() {
        // A new adapter over the view model's phone numbers is built on every click, scoped to
        // viewLifecycleOwner.
        val phoneAdapter = PhoneNumberAdapter(viewLifecycleOwner, viewContext, viewModel.vtsViewModel.phoneNumbers)
        // createPhoneDialog creates and shows the dialog at once. Its button callback later casts
        // buttonSelf.self to AlertDialog, so that reference must hold the dialog when the button
        // is pressed.
        selfReference<AlertDialog> { createPhoneDialog(phoneAdapter, it) }
    }

    // The dialog dismisses itself through the self reference
    private fun createPhoneDialog(phoneAdapter: PhoneNumberAdapter, buttonSelf: SelfReference<AlertDialog>) =
        AlertDialogs.createPhoneNumbersDialog(viewContext, phoneAdapter,
            R.string.vts_triggered_dialog_title, R.string.vts_triggered_dialog_button
        ) {
            buttonSelf.self.dismiss()
        }.apply { create(); show() }
}
