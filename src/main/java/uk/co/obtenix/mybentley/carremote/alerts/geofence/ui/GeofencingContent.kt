/*
 * Renders the geofencing alerts tab in Compose. It shows the Google Maps consent screen while the
 * consent preference is false and the alert list once it is true. Each list row is built in the
 * details slot of alertTabContent from a definition's name and its formatted radius. A tap on the
 * row and the delete action go through private helpers to the view model. The UI state and the
 * consent flag are both observed as State, so a change to either recomposes the content. Each
 * row's trailing control is a delete button that asks for confirmation.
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
import uk.co.obtenix.mybentley.alerts.ui.deleteConfirmationDialog
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertTabUIState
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
                    showSwitch = false,
                    showDetails = { alertDefinition, enabled ->
                        viewModel.setAlertEnabled(uiPresenting, alertDefinition, enabled)
                    },
                    onItemAction = {
                        showAlertDeletionConfirmation(uiPresenting, definition, uiState, viewModel)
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
 * A switch toggle on a row is forwarded to showDetailsFragment with the row's definition and the
 * requested enabled value.
 */
private fun GeofencingViewModel.setAlertEnabled(
    presenting: UIRequestSendingPresenting,
    alertDefinition: GeofencingDefinitionViewModel,
    enabled: Boolean
) {
    showDetailsFragment(presenting, alertDefinition, enabled)
}

private fun showAlertDeletionConfirmation(
    presenting: UIRequestSendingPresenting,
    alertDefinition: GeofencingDefinitionViewModel,
    uiState: State<AlertTabUIState<GeofencingDefinitionViewModel>>,
    vm: GeofencingViewModel
) {
    // onDeleteConfirmed is passed as the dialog's trailing action.
    presenting.deleteConfirmationDialog(
        definition = alertDefinition,
        uiState = uiState.toAlertTabUIState(),
    ) {
        onDeleteConfirmed(
            vm = vm,
            definition = alertDefinition,
        )
    }
}

/**
 * Takes the confirmed definition out of the view model's editableDefinitions collection.
 */
private fun onDeleteConfirmed(vm: GeofencingViewModel, definition: GeofencingDefinitionViewModel) {
    vm.editableDefinitions.value = vm.editableDefinitions.value - definition
}
