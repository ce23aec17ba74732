/*
 * Decides whether the theft-or-alarm dashboard card is visible for a vehicle. It wraps a
 * VTSViewModel built from the vehicle, and visibleBindable recomputes from that model's status and
 * the vehicle's service-enabled state.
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
class VTSDashboardTriggeredViewModel private constructor(val vtsViewModel: VTSViewModel)
    : DashboardModuleViewModel() {

    /**
     * Recomputed when either status or the capabilities change, but the result depends only
     * on status and primary user nomination. For example, ALARM with a nominated primary user
     * gives true, and THEFT without one gives false.
     */
    override val visibleBindable = computedBindable(
        vtsViewModel.status, vtsViewModel.vehicle.capabilities
    ) {
        isTheftOrAlarm(this)
    }

    val deactivationReason: DeactivationReasonBindable = vtsViewModel.deactivationReason

    companion object Initializer {
        private fun isTheftOrAlarm(viewModel: VTSDashboardTriggeredViewModel): Boolean {
            return (
                viewModel.vtsViewModel.status.value == VTSViewModel.Status.THEFT ||
                viewModel.vtsViewModel.status.value == VTSViewModel.Status.ALARM
            ) && viewModel.vtsViewModel.vehicle.isPrimaryUserNominated
        }

        /**
         * A null vehicle view model, or a null result from createVTSViewModel, gives null.
         */
        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ) = vehicleViewModel
            ?.createVTSViewModel()
            ?.let { VTSDashboardTriggeredViewModel(it) }
    }
}
