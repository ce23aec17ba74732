/*
 * Shows a dashboard tile for the secure PIN, driven by SPinDashboardModuleViewModel. The companion
 * initializer builds the module only when the view model initializer returns a view model, and
 * returns null otherwise. Content collects the view model's uiState and switches the title,
 * subtitle and button text between normal and error versions. In the error state the button reruns
 * the SPIN check in a coroutine; otherwise it presents the SPIN edit fragment.
 */
package uk.co.obtenix.mybentley.spin.dashboard.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import de.ixmevex.bindables.ValueBindable
import de.ixmevex.compose.widgets.BentleyDefaultDashboardModule

import kotlinx.coroutines.launch

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.dashboard.ui.ComposeDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.viewmodel.DashboardModule
import uk.co.obtenix.mybentley.fragment.compose.LocalUIPresenting
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.spin.dashboard.ui.viewmodel.SPinDashboardModuleViewModel
import uk.co.obtenix.mybentley.spin.edit.ui.SPinEditFragment
import uk.co.obtenix.mybentley.util.kotlin.composeString
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel

class SPinDashboardModule(val viewModel : SPinDashboardModuleViewModel) : ComposeDashboardModule {
    /**
     * Exposes the view model's bindable unchanged, while the tile's own visible flag comes from
     * uiState.isVisible.
     */
    override val visibleBindable: ValueBindable<Boolean> = viewModel.visibleBindable

    companion object : DashboardModule.Initializer {
        /**
         * Yields null whenever SPinDashboardModuleViewModel.create does, so no module exists
         * for that vehicle and account pair.
         */
        override fun create(
            vehicleViewModel: VehicleViewModel,
            userAccountViewModel: UserAccountViewModel?
        ): SPinDashboardModule? =
            SPinDashboardModuleViewModel.create(
                vehicleViewModel,
                userAccountViewModel,
            )?.let {
                SPinDashboardModule(it)
            }
    }

    @Composable
    override fun Content(modifier: Modifier) {
        val uiPresenting = LocalUIPresenting.current
        // This scope is bound to the composable, so a recheck launched from the button is
        // cancelled if the tile leaves composition.
        val coroutineScope = rememberCoroutineScope()
        // Reading through the delegate causes recomposition on each new state, and the click
        // lambda reads the latest state when it is tapped.
        val uiState by viewModel.uiState.collectAsState()

        BentleyDefaultDashboardModule(
            title = composeString(if (uiState.hasError) R.string.spin_dashboard_error_title else R.string.spin_dashboard_title),
            description = composeString(if (uiState.hasError) R.string.spin_dashboard_error_subtitle else R.string.spin_dashboard_subtitle),
            modifier = modifier,
            primaryActionText = composeString(if (uiState.hasError) R.string.spin_dashboard_error_button_title else R.string.spin_dashboard_button_title),
            primaryAction = {
                if (uiState.hasError) {
                    // The recheck runs in the remembered scope, so the click handler returns at
                    // once.
                    coroutineScope.launch {
                        viewModel.recheckSPin()
                    }
                } else {
                    // Each tap creates a new edit view model from the dashboard view model and
                    // passes it to a new fragment instance.
                    uiPresenting.pushFragment(SPinEditFragment.newInstance(this@SPinDashboardModule.viewModel.createEditViewModel()))
                }
            },
            primaryActionEnabled = !uiState.isLoading,
            visible = uiState.isVisible,
            testTag = "SpinDashboardTile",
            iconContentDescription = composeString(R.string.dashboard_module_icon_description),
        )
    }
}
