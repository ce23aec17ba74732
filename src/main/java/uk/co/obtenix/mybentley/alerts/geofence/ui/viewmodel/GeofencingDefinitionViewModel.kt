/*
 * Geofence alert definition view model with no state of its own; both constructors delegate
 * straight to AlertAreaDefinitionViewModel.
 */
package uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel

import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertAreaDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel

class GeofencingDefinitionViewModel
    : AlertAreaDefinitionViewModel {

    constructor(
        name: String?,
        enabled: Boolean,
        schedule: AlertDefinitionViewModel.Schedule,
        area: AlertDefinitionViewModel.Area?
    ) : super(name, enabled, schedule, area)

    // The name-only form is what createDefinition uses for a new entry, and the remaining fields
    // come from the superclass.
    constructor(name: String?) : super(name)
}
