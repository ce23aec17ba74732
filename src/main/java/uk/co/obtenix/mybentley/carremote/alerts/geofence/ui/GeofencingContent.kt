/*
 * Renders the geofencing alerts tab in Compose. It shows the Google Maps consent screen while the
 * consent preference is false and the alert list once it is true. Each list row is built in the
 * details slot of alertTabContent from a definition's name and its formatted radius. A tap on the
 * row and the row's switch go through private helpers to the view model. The UI state and the
 * consent flag are both observed as State, so a change to either recomposes the content. Each
 * row's trailing control is the switch that turns the geofence on or off within the active limit;
 * a geofence is removed in its editor.
 */
package uk.co.obtenix.mybentley.carremote.alerts.geofence.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import de.ixmevex.compose.theme.Spacings
import de.ixmevex.viewbinders.observeAsState

import uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel.GeofencingDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel.GeofencingViewModel
import uk.co.obtenix.mybentley.alerts.ui.alertListItem
import uk.co.obtenix.mybentley.alerts.ui.alertTabContent
import uk.co.obtenix.mybentley.alerts.ui.toggleItemEnabled
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabUIState
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.common.formatter.DistanceFormatter
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.onboarding.permissions.ui.GoogleMapsConsentScreen
import uk.co.obtenix.mybentley.util.requestsending.UIRequestSendingPresenting

@Composable
fun GeofencingAlertContent(viewModel: GeofencingViewModel, uiPresenting: UIRequestSendingPresenting) {
    val uiState = viewModel.uiStateBindable.observeAsState()
    // The flag is read during composition, so this branch switches as soon as the preference
    // changes.
    if (!Preferences.isGoogleMapsConsentAccepted.observeAsState().toBoolean()) {
        GoogleMapsConsentScreen(
            uiPresenting,
            Modifier.padding(top = Spacings.spacing8),
            false
        )
    } else {
        alertTabContent(
            uiState = uiState.toAlertTabUIState(),
            viewModel = viewModel,
            uiPresenting = uiPresenting,
            detailsListItem = { definition ->
                val description = remember(definition.area) {
                    mutableStateOf(
                        DistanceFormatter(
                            measurement = definition.area.circle.radius
                        ).getFormattedValueWithUnit(
                            flags = 17
                        )
                    )
                }

                val title = definition.name
                val descriptionState = description.toText()

                alertListItem(
                    item = definition,
                    title = title,
                    subtitle = descriptionState,
                    showDetails = { alertDefinition, isNew ->
                        viewModel.showDefinitionDetails(uiPresenting, alertDefinition, isNew)
                    },
                    onItemAction = {
                        toggleAlertEnabled(uiPresenting, definition, uiState, viewModel)
                    }
                )
            }
        )
    }
}

/**
 * These helpers only unwrap State.value; calling them during composition subscribes the caller to
 * that state.
 */
private fun State<AlertTabUIState<GeofencingDefinitionViewModel>>.toAlertTabUIState() = value

private fun State<Boolean>.toBoolean() = value

private fun State<String>.toText() = value

/**
 * A tap on a row is forwarded to showDetailsFragment with the row's definition; the row passes
 * false, so the editor opens on an existing definition.
 */
private fun GeofencingViewModel.showDefinitionDetails(
    presenting: UIRequestSendingPresenting,
    alertDefinition: GeofencingDefinitionViewModel,
    isNew: Boolean
) {
    showDetailsFragment(presenting, alertDefinition, isNew)
}

private fun toggleAlertEnabled(
    presenting: UIRequestSendingPresenting,
    alertDefinition: GeofencingDefinitionViewModel,
    uiState: State<AlertTabUIState<GeofencingDefinitionViewModel>>,
    vm: GeofencingViewModel
) {
    // onEnabledToggled is passed as the toggle's trailing action; it runs only when the switch
    // changes.
    presenting.toggleItemEnabled(
        item = alertDefinition,
        uiState = uiState.toAlertTabUIState(),
    ) {
        onEnabledToggled(
            vm = vm,
            definition = alertDefinition,
        )
    }
}

/**
 * Tells the view model that a definition of its editableDefinitions collection changed.
 */
private fun onEnabledToggled(vm: GeofencingViewModel, definition: GeofencingDefinitionViewModel) {
    vm.performDefinitionsOperation(definition, AlertsViewModel.DefinitionsOperation.NOTIFY)
}
