/*
 * Dashboard card shown while a vehicle is pending validation. Whether the module is shown at all
 * comes from the view model's visibleBindable. The companion builds a module only when the view
 * model factory returns one. onViewCreated fills two square buttons with fixed labels, wires the
 * action button to push the primary user nomination screen, and shows or hides the next-steps
 * group.
 */
package uk.co.obtenix.mybentley.pendingvalidation.ui

import android.view.View
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModulePendingValidationBinding
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.pendingvalidation.ui.viewmodel.PendingValidationDashboardModuleViewModel
import uk.co.obtenix.mybentley.primaryusenomination.ui.PrimaryUserNominationFragment
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class PendingValidationDashboardModule(
    private val viewModel: PendingValidationDashboardModuleViewModel
) : BoundDashboardModule() {

    companion object : DashboardModule.Initializer {

        /**
         * Receives the module explicitly because it lives in the companion, so the push goes
         * through that module's navigation.
         */
        private fun openPrimaryUserNomination(pim: PendingValidationDashboardModule, _v: View) {
            val fragment = PrimaryUserNominationFragment.create()
            pim.pushFragment(fragment)
        }

        /**
         * When the view model factory returns null, no module is created and the dashboard
         * receives null.
         */
        override fun create(vehicleViewModel: VehicleViewModel, userAccountViewModel: UserAccountViewModel?) =
            PendingValidationDashboardModuleViewModel.create(vehicleViewModel, userAccountViewModel)?.let { viewModel ->
                PendingValidationDashboardModule(viewModel)
            }

    }


    override val visibleBindable = viewModel.visibleBindable

    private val viewBindingProperty = viewBinding(FragmentDashboardModulePendingValidationBinding::inflate)
    override val viewBinding by viewBindingProperty

    override fun onViewCreated() {
        // The base setup runs before the binding's views are filled in.
        super.onViewCreated()

        viewBinding.secondarySquareButton.primaryText.text = "3"

        viewBinding.squareButton.primaryText.text = "4"

        viewBinding.actionButton.setOnClickListener { view -> openPrimaryUserNomination(this, view); }

        // The group is hidden on tablets and in the South Korea region, as decided by
        // isNextStepsVisible.
        viewBinding.statusGroup.setVisible(viewModel.isNextStepsVisible)
    }
}
