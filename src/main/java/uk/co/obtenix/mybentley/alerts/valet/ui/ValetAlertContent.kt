/*
 * Renders the valet alert tab: it reads the view model's tab UI state and passes it to the shared
 * alert tab layout, which calls back once per alert definition. Each definition becomes a list row
 * whose title shows the area radius and the speed limit as formatted text. Tapping a row asks the
 * view model to show the details screen through the given presenter. The
 * remove action sends a REMOVE definitions operation for that row's definition.
 */
package uk.co.obtenix.mybentley.alerts.valet.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.alerts.ui.alertListItem
import uk.co.obtenix.mybentley.alerts.ui.alertTabContent
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel.ValetAlertViewModel
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.common.formatter.SpeedFormatter
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting

@Composable
fun ValeAlertContent(
    viewModel: ValetAlertViewModel,
    uiPresenting: UIRequestSendingPresenting
) {
    // The bindable is observed as Compose state, so a new tab state recomposes this function and
    // the rows.
    val tabUIState = viewModel.provideTabUiState().observeAsState().value
    alertTabContent(
        uiState = tabUIState,
        viewModel = viewModel,
        uiPresenting = uiPresenting
    ) { definition ->
        // Summary line "<radius>, <speed limit>", rebuilt only when the area or speed limit changes
        val summary by remember(definition.area, definition.speedLimit) {
            // Both formatters get the same argument, 17, so distance and speed are formatted the
            // same way.
            val distanceFormatter = DistanceFormatter(definition.area.circle.radius)
            val distance = distanceFormatter.getFormattedValueWithUnit(17)
            val speedFormatter = SpeedFormatter(definition.speedLimit)
            val speed = speedFormatter.getFormattedValueWithUnit(17)
            // The area and the speed limit are remember keys, so a change to either rebuilds the
            // cached summary.
            mutableStateOf("$distance, $speed")
        }

        // The row shows a delete button instead of a switch; the click and remove callbacks route
        // back to the view model.
        alertListItem(
            item = definition,
            title = summary,
            subtitle = null,
            showSwitch = false,
            showDetails = { alertDefinition, isNew ->
                viewModel.showDetailsFragment(
                    uiPresenting = uiPresenting,
                    definition = alertDefinition,
                    isNewDefinition = isNew
                )
            },
            onItemAction = {
                viewModel.performDefinitionsOperation(
                    definition = definition,
                    operation = AlertsViewModel.DefinitionsOperation.REMOVE
                )
            }
        )
    }
}
