/*
 * Shows a dashboard card that invites the user to register the vehicle theft service, backed by a
 * VTSDashboardViewModel. The companion builds the view model and wraps it. onViewCreated then
 * wires the visibility updates and the register button, so it needs the view binding to exist
 * first.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.dashboard

import android.view.View
import de.ixmevex.bindables.addLifecycleObserverNotifying
import uk.co.obtenix.mybentley.dashboard.ui.BoundDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.databinding.FragmentDashboardModuleVtsBinding
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.theftalarm.vts.ui.register.VTSRegistrationFragment
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

@Suppress("UNUSED")
class VTSDashboardModule(private val viewModel: VTSDashboardViewModel)
    : BoundDashboardModule() {

    override val visibleBindable = viewModel.visibleBindable
    override val viewBinding: FragmentDashboardModuleVtsBinding by viewBinding(FragmentDashboardModuleVtsBinding::inflate)

    companion object : DashboardModule.Initializer {
        // Returns null, and so no module, whenever the view model cannot be built.
        override fun create(
            vehicleViewModel: VehicleViewModel,
            userAccountViewModel: UserAccountViewModel?
        ) = VTSDashboardViewModel.create(vehicleViewModel, userAccountViewModel)?.let {
            VTSDashboardModule(it)
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // Recomputes the root view's visibility each time registrationBindable changes, but reads
        // setupStatusBindable to decide.
        viewModel.vtsViewModel.registrationBindable.addLifecycleObserverNotifying(this, true) {
            updateSetupVisibility()
        }

        viewBinding.button.setOnClickListener(this::onRegisterClicked)
    }

    // The module is only shown while VTS has not been set up yet
    private fun updateSetupVisibility() {
        viewBinding.root.setVisible(viewModel.vtsViewModel.setupStatus.value == VTSViewModel.SetupStatus.NotSetUp)
    }

    private fun onRegisterClicked(view: View) {
        // The registration screen receives the same vtsViewModel, so it acts on this vehicle's
        // state.
        presentFragmentModally(VTSRegistrationFragment.newInstance(viewModel.vtsViewModel))
    }
}
