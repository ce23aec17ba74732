/*
 * Decides whether the VTS setup dashboard card is visible, and exposes the vehicle's VIN and
 * deactivation reason from a wrapped VTSViewModel.
 */
package uk.co.obtenix.mybentley.theftalarm.vts.ui.dashboard

import de.ixmevex.bindables.computedBindable
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.observables.DeactivationReasonBindable
import uk.co.obtenix.mybentley.theftalarm.vts.ui.VTSViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.createVTSViewModel
import uk.co.obtenix.mybentley.vehicle.isPrimaryUserNominated

@Suppress("UNUSED")
class VTSDashboardViewModel private constructor(val vtsViewModel: VTSViewModel) : DashboardModuleViewModel() {

    /**
     * Re-evaluated when setup status or the capabilities change. It is true only for
     * SetupStatus.NotSetUp with a nominated primary user, so a finished setup or a user who is not
     * nominated hides the card.
     */
    override val visibleBindable = computedBindable(
        vtsViewModel.setupStatus, vtsViewModel.vehicle.capabilities
    ) {
        isNotSetUp(this)
    }

    val vin = vtsViewModel.vehicle.vin
    val deactivationReason: DeactivationReasonBindable = vtsViewModel.deactivationReason

    companion object Initializer {
        private fun isNotSetUp(viewModel: VTSDashboardViewModel) = (
            viewModel.vtsViewModel.setupStatus.value == VTSViewModel.SetupStatus.NotSetUp &&
            viewModel.vtsViewModel.vehicle.isPrimaryUserNominated
        )

        /**
         * Returns null when there is no vehicle view model or createVTSViewModel yields null, and
         * VTSDashboardModule then produces no module.
         */
        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ) = vehicleViewModel
            ?.createVTSViewModel()
            ?.let { VTSDashboardViewModel(it) }
    }
}
