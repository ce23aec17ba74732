/*
 * Holds the editing state for one valet alert definition on top of the generic area-definition
 * editor, and adds a speed value kept in Compose state so the UI recomposes when it changes. The
 * speed starts from the definition's speedLimit and is changed through setSpeed in whole units. It
 * is written back into the definition only when applyName runs, after the base class has applied
 * its own fields.
 */
package uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.mutableDoubleStateOf
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertAreaDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.navigation.NavigationContext
import uk.co.obtenix.mybentley.vehicle.Vehicle

class ValeAlertDefinitionEditingViewModel(
    definition: ValetAlertDefinitionViewModel,
    alertDefinitions: List<ValetAlertDefinitionViewModel>,
    performDefinitionsOperation: (definition: AlertDefinitionViewModel, operation: AlertsViewModel.DefinitionsOperation) -> Unit,
    canActivateMoreDefinitions: Boolean,
    vehicle: Vehicle,
    navigationContext: NavigationContext,
) : AlertAreaDefinitionEditingViewModel<ValetAlertDefinitionViewModel>(
    definition = definition,
    alertDefinitions = alertDefinitions,
    performDefinitionsOperation = performDefinitionsOperation,
    canActivateMoreDefinitions = canActivateMoreDefinitions,
    vehicle,
    navigationContext,
) {
    private val speed: MutableDoubleState = mutableDoubleStateOf(definition.speedLimit)

    /**
     * Starts as true, so the inherited name check does not hold back a valet definition.
     */
    override fun isNameNotEmpty(): Boolean = true

    private fun updateSpeed(value: Double) {
        speed.value = value
    }

    override fun applyName() {
        super.applyName()

        definition.speedLimit = getSpeed()
    }

    fun setSpeed(newSpeed: Int) {
        updateSpeed(newSpeed.toDouble())
    }

    fun getSpeed(): Double = speed.doubleValue
}
