/*
 * Converts speed alerts between the SDK's SpeedAlertDefinition and the app's view model, mapping
 * each field one to one and handing schedule conversion to toSdkSchedule and toAppSchedule.
 */
@file:JvmName("SpeedAlertDefinitionViewModelKt")

package uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel

import technology.cariad.cat.mbb.alerts.SpeedAlertDefinition

import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toAppSchedule
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.toSdkSchedule

/**
 * Takes the limit's current value from speedLimitState at the moment of the call.
 */
fun SpeedAlertDefinitionViewModel.toSpeedAlertDefinition(): SpeedAlertDefinition {
    return SpeedAlertDefinition(
        definitionName = this.name,
        isActive = this.isEnabled,
        speedLimit = this.speedLimitState.value,
        schedule = this.schedule.toSdkSchedule()
    )
}

/**
 * An SDK definition with no schedule becomes Schedule.None, the same value the name-only
 * constructor uses.
 */
fun SpeedAlertDefinition.toSpeedAlertDefinitionViewModel(): SpeedAlertDefinitionViewModel {
    return SpeedAlertDefinitionViewModel(
        name = this.definitionName,
        enabled = this.isActive,
        schedule = this.schedule?.toAppSchedule() ?: AlertDefinitionViewModel.Schedule.None,
        speedLimit = this.speedLimit
    )
}
