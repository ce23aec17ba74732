/*
 * Converts between the valet view model and the API definition. Only the circle and the speed
 * limit cross over, so incoming definitions always arrive enabled with no schedule.
 */
package uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel

import technology.cariad.cat.mbb.alerts.ValetAlertDefinition
import uk.co.obtenix.mybentley.alerts.data.model.fromLibraryCircle
import uk.co.obtenix.mybentley.alerts.data.model.toLibraryCircle

fun ValetAlertDefinitionViewModel.toApiDefinition(): ValetAlertDefinition =
    ValetAlertDefinition(
        circle = area.circle.toLibraryCircle(),
        speedLimit = speedLimitState.value,
    )

fun ValetAlertDefinition.fromApiDefinition() =
    ValetAlertDefinitionViewModel(
        enabled = true,
        speedLimit = speedLimit,
        circle = circle.fromLibraryCircle(),
    )
