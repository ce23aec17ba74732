/*
 * Renders the speed alert tab by observing the view model's tab UI state and passing it to the
 * shared alertTabContent, which calls the trailing lambda once per alert definition. Each
 * definition becomes a list row showing its name and formatted speed limit. Tapping a row opens its
 * details; toggling it tells the view model the definitions changed.
 */
package uk.co.obtenix.mybentley.alerts.speed.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel.SpeedAlertViewModel
import uk.co.obtenix.mybentley.alerts.ui.alertListItem
import uk.co.obtenix.mybentley.alerts.ui.alertTabContent
import uk.co.obtenix.mybentley.alerts.ui.toggleItemEnabled
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.common.formatter.SpeedFormatter
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting

@Composable
internal fun SpeedAlertContent(
    viewModel: SpeedAlertViewModel,
    uiPresenting: UIRequestSendingPresenting,
) {
    // Because this is a delegated property, every read of uiState, including inside the callbacks
    // below, returns the current observed value.
    val uiState by viewModel.provideTabUiState().observeAsState()
    alertTabContent(uiState, viewModel, uiPresenting) { definition ->
        // Re-formatted only when the speed limit of the definition changes
        val formattedSpeed by remember(definition.speedLimitState.value) {
            // The formatted text with unit is built from the limit's current value and shown as
            // the row's secondary text.
            mutableStateOf(SpeedFormatter(definition.speedLimitState.value).getFormattedValueWithUnit(17))
        }

        alertListItem(
            item = definition,
            title = definition.name,
            subtitle = formattedSpeed,
            showDetails = { alertDefinition, isNew ->
                viewModel.showDetailsFragment(uiPresenting, alertDefinition, isNew)
            },
            onItemAction = {
                uiPresenting.toggleItemEnabled(definition, uiState) {
                    viewModel.performDefinitionsOperation(definition, AlertsViewModel.DefinitionsOperation.NOTIFY)
                }
            }
        )
    }
}
