package uk.co.obtenix.mybentley.addvehicle.dashboard.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.dashboard.ui.ComposeDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.ViewDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.ViewDashboardModuleWrapper
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.dashboard.VehicleDashboardInitializers

/**
 * Composable that shows the dashboard module for adding a vehicle. It watches the current vehicle
 * initializer and rebuilds the module from it for the given user.
 */
@Composable
fun AddVehicleDashboardWrapper(
    userAccountViewModel: UserAccountViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("addVehicleDashboardColumn")
    ) {

        // observeAsState recomposes this Column whenever vehicleBindable emits a new initializer.
        val vehicleInitializer by
            VehicleDashboardInitializers
                .vehicleBindable
                .observeAsState()

        // A new module is created on every recomposition, because the call is not remembered.
        val dashboardModule = vehicleInitializer.create(userAccountViewModel)

        // The when has no else branch, so nothing is drawn when create returns null or a module of
        // another type.
        when (dashboardModule) {
            is ViewDashboardModule -> {
                ViewDashboardModuleWrapper(module = dashboardModule)
            }

            is ComposeDashboardModule -> {
                // key ties the content's composition state to this module instance, so a new
                // module starts with fresh state.
                key(dashboardModule) {
                    dashboardModule.Content(modifier = Modifier)
                }
            }
        }
    }
}
