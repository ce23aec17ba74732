/*
 * Builds the vehicle service report dashboard module from a VSRViewModel, exposing its enabled
 * state, deactivation reason, visibility and item list as bindables. Instances come only from
 * Initializer.create, which returns null when the vehicle view model or its service report view
 * model is absent. Visibility is recomputed when login state or the selected vehicle changes, and
 * items are recomputed when enabled state or the item list changes.
 */
package uk.co.obtenix.mybentley.vsr.ui.viewmodel

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.bindableOf
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModuleViewModel
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.observables.DeactivationReasonBindable
import uk.co.obtenix.mybentley.util.kotlin.localizedString
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.shouldHideDashboardModules

class VSRDashboardModuleViewModel private constructor(
    val viewModel: VSRViewModel,
    val userAccountViewModel: UserAccountViewModel?,
    private val vehicle: Vehicle
) : DashboardModuleViewModel() {

    val isEnabled: ValueBindable<Boolean> = viewModel.isEnabled()

    val deactivationReason: DeactivationReasonBindable = viewModel.deactivationReason

    /**
     * True means the module should show: it negates shouldHideDashboardModules for the vehicle
     * given at construction, re-read whenever login state or selected vehicle changes.
     */
    private val unavailableBindable: ValueBindable<Boolean> =
        bindableOf(userAccountViewModel?.loginState, userAccountViewModel?.selectedVehicleViewModel) {
            vehicle.shouldHideDashboardModules.not()
        }

    override val visibleBindable: ValueBindable<Boolean>
        get() = unavailableBindable

    // Lists the items only while the service report is enabled
    val itemsBindable =
        bindableOf(viewModel.isEnabled(), viewModel.ranges) {
            // When disabled, an empty list is emitted rather than the last items, so the dashboard
            // never keeps stale entries.
            if (viewModel.isEnabled().value) {
                viewModel.ranges.value
            } else {
                emptyList()
            }
        }

    /**
     * The title part string is inserted into the title format string, and this is redone on every
     * access.
     */
    val formatTitle: String
        get() = localizedString(
            R.string.vsr_dashboard_title_format,
            localizedString(R.string.vsr_dashboard_title_part)
        )

    companion object Initializer {

        fun create(
            vehicleViewModel: VehicleViewModel?,
            userAccountViewModel: UserAccountViewModel?
        ): VSRDashboardModuleViewModel? {
            // Both the vehicle view model and its vsrViewModel are required; if either is missing,
            // null is returned and no module is built.
            if (vehicleViewModel == null) return null
            val vsrViewModel = vehicleViewModel.vsrViewModel ?: return null

            return VSRDashboardModuleViewModel(
                vsrViewModel, userAccountViewModel, vehicleViewModel.vehicle
            )
        }
    }
}
