/*
 * Geofence-specific editor view model that fixes the generic area-definition editor to
 * GeofencingDefinitionViewModel and forwards every argument to it unchanged, so all editing
 * behaviour lives in AlertAreaDefinitionEditingViewModel.
 */
package uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel

import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertAreaDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.vehicle.Vehicle

/**
 * Callers pass a snapshot of the definition list and of the activation allowance, and edits flow
 * back only through performDefinitionsOperation.
 */
class GeofencingDefinitionEditingViewModel(
    definition: GeofencingDefinitionViewModel,
    alertDefinitions: List<GeofencingDefinitionViewModel>,
    performDefinitionsOperation: (AlertDefinitionViewModel, AlertsViewModel.DefinitionsOperation) -> Unit,
    canActivateMoreDefinitions: Boolean,
    vehicle: Vehicle,
    navigationContext: NavigationContext
): AlertAreaDefinitionEditingViewModel<GeofencingDefinitionViewModel>(
        definition,
        alertDefinitions,
        performDefinitionsOperation,
        canActivateMoreDefinitions,
        vehicle,
        navigationContext
) {
}
