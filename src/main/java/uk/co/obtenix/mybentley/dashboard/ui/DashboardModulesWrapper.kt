/*
 * Builds the dashboard's module list from the registered initializers and stacks the modules top
 * to bottom in a full-width column. View-based modules go through a view wrapper, and Compose
 * modules draw their own content. The list is rebuilt only when the vehicle view model or
 * serviceChangedId changes, so passing a new UUID forces every initializer to run again. A small
 * spacer follows each visible module that asks for one, except the last.
 */
package uk.co.obtenix.mybentley.dashboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import de.ixmevex.compose.widgets.VerticalSpacerS
import de.ixmevex.viewbinders.observeAsState

import java.util.UUID

import uk.co.obtenix.mybentley.login.useraccount.UserAccountViewModel
import uk.co.obtenix.mybentley.vehicle.VehicleViewModel
import uk.co.obtenix.mybentley.vehicle.dashboard.VehicleDashboardInitializers

@Composable
fun DashboardModulesWrapper(
    vehicleViewModel: VehicleViewModel,
    userAccountViewModel: UserAccountViewModel,
    serviceChangedId: UUID
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("vehicleDashboardModules"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // userAccountViewModel is not a key here, so changing only that argument reuses the
        // earlier list.
        val modules = remember(vehicleViewModel, serviceChangedId) {
            buildList {
                for (it in VehicleDashboardInitializers.initializers) {
                    // An initializer that returns null leaves its module out of the list entirely.
                    val module = it.create(vehicleViewModel, userAccountViewModel) ?: continue
                    add(module)
                }
            }
        }

        modules.forEachIndexed { index, module ->
            when (module) {
                is ViewDashboardModule -> ViewDashboardModuleWrapper(
                    module = module,
                )
                is ComposeDashboardModule -> key(module) {
                    // Keying by the module instance keeps each module's composition state with
                    // that module even if the list order changes.
                    module.Content(
                        modifier = Modifier
                    )
                }
            }

            val visible by module.visibleBindable.observeAsState()
            // With three modules, indices 0 and 1 may get a spacer and index 2 never does; a
            // hidden module or one with showSpacerAfter false gets none.
            if (index != modules.lastIndex && visible && module.showSpacerAfter) {
                VerticalSpacerS()
            }
        }
    }
}
