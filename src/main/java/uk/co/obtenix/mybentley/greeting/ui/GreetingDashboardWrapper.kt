/*
 * Builds the greeting module through the shared initializers and draws it inside a full-width
 * column. The module can be View-based or Compose-based, and each kind needs its own way of
 * rendering.
 */
package uk.co.obtenix.mybentley.greeting.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import uk.co.obtenix.mybentley.dashboard.ui.ComposeDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.ViewDashboardModule
import uk.co.obtenix.mybentley.dashboard.ui.ViewDashboardModuleWrapper
import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.dashboard.VehicleDashboardInitializers

/**
 * Draws an empty column when the initializer returns null or a module that is neither kind.
 */
@Composable
fun GreetingDashboardWrapper(userAccountViewModel: UserAccountViewModel) {
    // The test tag lets UI tests find this column.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("greetingDashboardColumn"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null module falls into the else branch. A Compose module is wrapped in key(module), so
        // its composition state belongs to that instance and starts fresh when a different
        // instance arrives.
        val module =
            VehicleDashboardInitializers.userDependantInitializer.create(
                userAccountViewModel
            )
        // Some modules are implemented as Views. In case we are working with a View, render it
        when (module) {
            is ViewDashboardModule -> { ViewDashboardModuleWrapper(module = module) }
            is ComposeDashboardModule -> { key(module) { module.Content(Modifier) } }
            else -> Unit
        }
    }
}
