/*
 * Models a valet alert definition as a green-zone circular area plus a speed limit held in Compose
 * state, with equality that also covers the speed and whether the definition was freshly created.
 * Every constructor funnels into the four-argument one, which gives the base class the enabled
 * flag, the schedule and a GREEN area, and then sets the speed state.
 */
package uk.co.obtenix.mybentley.alerts.valet.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import uk.co.obtenix.mybentley.alerts.AlertSpeedLimitingDefinition
import uk.co.obtenix.mybentley.alerts.AlertsConstants
import uk.co.obtenix.mybentley.alerts.data.model.Circle
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertAreaDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.createDefaultCircle

class ValetAlertDefinitionViewModel : AlertAreaDefinitionViewModel, AlertSpeedLimitingDefinition {

    override val speedLimitState: MutableState<SpeedMeasurement>

    /**
     * The schedule is fixed to None, and a null circle is replaced by createDefaultCircle().
     */
    constructor(
        enabled: Boolean,
        speedLimit: SpeedMeasurement,
        circle: Circle?
    ) : this(
        enabled = enabled,
        schedule = Schedule.None,
        speedLimit = speedLimit,
        circle = circle ?: createDefaultCircle(),
    )

    constructor(
        enabled: Boolean,
        schedule: AlertDefinitionViewModel.Schedule,
        speedLimit: SpeedMeasurement,
        circle: Circle,
    ) : super(
        null,
        enabled = enabled,
        schedule = schedule,
        area = Area(
            zone = Area.Zone.GREEN,
            circle = circle,
        ),
    ) {
        speedLimitState = mutableStateOf(speedLimit)
    }

    /**
     * This initializer runs during the delegated constructor call, before the no-argument
     * constructor's body sets it to true, so every other constructor leaves it false.
     */
    var isNew = false

    /**
     * Two definitions with equal base state and speed still differ when only one is new, so a list
     * holding a new definition never equals a list built from the service.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ValetAlertDefinitionViewModel

        if (speedLimitState.value != other.speedLimitState.value) return false
        if (isNew != other.isNew) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + speedLimitState.value.hashCode()
        result = 31 * result + isNew.hashCode()
        return result
    }

    constructor() : this(
        false,
        AlertDefinitionViewModel.Schedule.None,
        AlertsConstants.urbanSpeed,
        createDefaultCircle(),
    ) {
        isNew = true
    }
}
