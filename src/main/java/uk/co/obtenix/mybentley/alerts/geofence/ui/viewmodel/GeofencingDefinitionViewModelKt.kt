/*
 * Converts geofencing definitions both ways between the SDK GeofencingDefinition and the app's
 * GeofencingDefinitionViewModel, and hands area and schedule mapping to the shared alert helpers.
 */
package uk.co.obtenix.mybentley.alerts.geofence.ui.viewmodel

import technology.cariad.cat.mbb.alerts.GeofencingDefinition
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toAppArea
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toAppSchedule
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toSdkArea
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toSdkSchedule

fun GeofencingDefinition.toGeofencingDefinitionViewModel(): GeofencingDefinitionViewModel =
        GeofencingDefinitionViewModel(
            definitionName,
            isActive,
            schedule?.let { it.toAppSchedule() } ?: AlertDefinitionViewModel.Schedule.None,
            area.toAppArea()
        )

/**
 * This is the inverse mapping used when sending edits: name, enabled flag, area and schedule are
 * mapped field by field.
 */
fun GeofencingDefinitionViewModel.toGeofencingDefinition() =
    GeofencingDefinition(
        definitionName = name,
        isActive = isEnabled,
        area = area.toSdkArea(),
        schedule = schedule.toSdkSchedule()
    )
