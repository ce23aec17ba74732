/*
 * Dashboard card that invites the user to add a vehicle. The companion builds the card only when
 * the view model initializer gives a view model for the signed-in user; otherwise no card exists.
 * The card is visible while the view model's enable bindable allows it. Its buttons either present
 * the add-vehicle screen for the view model's account or show an information dialog.
 */
package uk.co.obtenix.mybentley.addvehicle.dashboard.ui

import de.ixmevex.bindables.ValueBindable
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.dashboard.ui.viewmodel.AddVehicleDashboardViewModel
import uk.co.obtenix.mybentley.addvehicle.ui.AddVehicleFragment
import uk.co.obtenix.mybentley.alertdialog.viewmodel.AlertDialogViewModel
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleAddVehicleBinding
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.util.NotificationUtil
import uk.co.obtenix.mybentley.util.kotlin.getAppString

internal class AddVehicleDashboardModule(
    private val viewModel: AddVehicleDashboardViewModel
) : BoundDashboardModule() {

    companion object : DashboardModule.UserDependantInitializer {
        override fun create(userAccountViewModel: UserAccountViewModel): AddVehicleDashboardModule? =
            (AddVehicleDashboardViewModel.create(null, userAccountViewModel))?.let {
                AddVehicleDashboardModule(it)
            }
    }

    /**
     * Visibility follows the view model's bindable directly, so the card reacts to changes without
     * being rebuilt.
     */
    override val visibleBindable: ValueBindable<Boolean> = viewModel.visibleBindable
    override val viewBinding by viewBinding(FragmentDashboardModuleAddVehicleBinding::inflate)

    override fun onViewCreated() {
        super.onViewCreated()

        // The two square buttons show fixed step numbers that are not localised.
        viewBinding.firstSquareButton.primaryText.text = "1"
        viewBinding.secondSquareButton.primaryText.text = "2"

        viewBinding.actionButton.setOnClickListener {
            // The add-vehicle screen opens only if NotificationUtil runs the block, so a click can
            // do nothing.
            NotificationUtil.runIfNotRestricted {
                openAddVehicleFragment()
            }
        }
        viewBinding.closeButton.setOnClickListener {
            // The close button only presents a dialog here and does not hide the card itself.
            showAlertDialog()
        }
    }

    private fun openAddVehicleFragment() {
        uiPresenting.presentFragmentModally(AddVehicleFragment.create(viewModel.account!!))
    }

    private fun showAlertDialog() {
        // The dialog has only a positive button, so it informs rather than asks for a choice.
        uiPresenting.showDialog(
            dialogViewModel = AlertDialogViewModel(
                title = R.string.stringResLowerZk.getAppString(),
                message = R.string.stringResLowerYk.getAppString(),
                positiveButtonTitle = R.string.stringResO4.getAppString()
            )
        )
    }

}
