/*
 * Presents cluster warnings as a dashboard module. Its visibility follows the warnings view
 * model's refresh capability and enabled state, and the vehicle's flag for hiding dashboard
 * modules. create returns null when there is no vehicle view model or it carries no cluster
 * warnings view model, so the module is left out.
 */
package uk.co.obtenix.mybentley.clusterwarnings.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable

import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.shouldHideDashboardModules

class ClusterWarningsDashboardModuleViewModel private constructor(
    val clusterWarnings: ClusterWarningsViewModel,
    private val userAccount: UserAccountViewModel?,
    private val vehicle: Vehicle
) : DashboardModuleViewModel() {
    companion object Initializer {
        fun create(vehicleViewModel: VehicleViewModel?, userAccountViewModel: UserAccountViewModel?): ClusterWarningsDashboardModuleViewModel? {
            return vehicleViewModel?.clusterWarningsViewModel?.let {
                ClusterWarningsDashboardModuleViewModel(it, userAccountViewModel, vehicleViewModel.vehicle)
            }
        }

        private fun computeVisibility(model: ClusterWarningsDashboardModuleViewModel): Boolean {
            return model.clusterWarnings.canRefresh.value &&
                    model.clusterWarnings.isEnabled().value &&
                    (model.vehicle.shouldHideDashboardModules.not())
        }
    }

    /**
     * Recomputes only when canRefresh or the login state emits. isEnabled and
     * shouldHideDashboardModules are read at that moment, but a change to either of them alone
     * does not trigger a recompute.
     */
    private val warningsVisible = computedBindable(
        clusterWarnings.canRefresh,
        userAccount?.loginState // also re-evaluated when the login state changes
    ) { computeVisibility(this) }
    override val visibleBindable: ValueBindable<Boolean>
        get() = warningsVisible
}
