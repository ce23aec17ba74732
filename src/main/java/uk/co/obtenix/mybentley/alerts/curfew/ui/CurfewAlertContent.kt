/*
 * Shows the curfew alert tab. It observes the view model's uiState and passes it to
 * alertTabContent, which calls the trailing lambda once per alert definition. Each definition
 * becomes an alert list item whose value text is its formatted speed limit. Toggling an item opens
 * the details screen through the view model, and the action button goes through toggleItemEnabled
 * with the latest observed state.
 */
package uk.co.obtenix.mybentley.alerts.curfew.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import de.ixmevex.viewbinders.observeAsState
import uk.co.obtenix.mybentley.alerts.curfew.ui.viewmodel.CurfewAlertViewModel
import uk.co.obtenix.mybentley.alerts.ui.alertListItem
import uk.co.obtenix.mybentley.alerts.ui.alertTabContent
import uk.co.obtenix.mybentley.alerts.ui.toggleItemEnabled
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.common.formatter.SpeedFormatter
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting

@Composable
fun CurfewAlertContent(viewModel: CurfewAlertViewModel, uiPresenting: UIRequestSendingPresenting) {
    val mutableState = viewModel.provideTabUiState().observeAsState()

    alertTabContent(
        uiState = mutableState.value,
        uiPresenting = uiPresenting,
        viewModel = viewModel
    ) { definition ->
        val speedState = remember(definition.speedLimitState.value) {
            mutableStateOf(SpeedFormatter(definition.speedLimitState.value).getFormattedValueWithUnit(17))
        }
        alertListItem(
            item = definition,
            title = definition.name,
            subtitle = speedState.value,
            showDetails = { alertDefinition, isNew ->
                viewModel.showDetailsFragment(uiPresenting, alertDefinition, isNew)
            },
            onItemAction = {
                uiPresenting.toggleItemEnabled(
                    definition,
                    mutableState.value
                ) {
                    // The view model is told that its definitions changed.
                    viewModel.performDefinitionsOperation(definition, AlertsViewModel.DefinitionsOperation.NOTIFY)
                }
            }
        )
    }
}
