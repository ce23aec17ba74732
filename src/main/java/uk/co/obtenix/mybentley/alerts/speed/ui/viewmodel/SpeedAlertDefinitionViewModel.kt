/*
 * Represents one speed alert for the UI: the base name, enabled flag and schedule, plus a speed
 * limit held in Compose state for the speed-limiting interface. Equality combines the base class's
 * check with the current speed limit value.
 */
package uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel

import androidx.compose.runtime.mutableStateOf

import technology.cariad.cat.utility.measurement.SpeedMeasurement

import uk.co.obtenix.mybentley.alerts.AlertSpeedLimitingDefinition
import uk.co.obtenix.mybentley.alerts.AlertsConstants
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel.Schedule

class SpeedAlertDefinitionViewModel(
    name: String?,
    enabled: Boolean,
    schedule: Schedule,
    speedLimit: SpeedMeasurement
) : AlertDefinitionViewModel(
    name = name,
    enabled = enabled,
    schedule = schedule
),
    AlertSpeedLimitingDefinition {
    /**
     * Defaults for a newly named alert: enabled, no schedule, and the urban speed as its limit.
     */
    constructor(name: String?) : this(
        name = name,
        enabled = true,
        schedule = Schedule.None,
        speedLimit = AlertsConstants.urbanSpeed,
    )

    override val speedLimitState = mutableStateOf(speedLimit)
    fun isZeroSpeed(): Boolean {
        return speedLimit == 0.0
    }

    /**
     * Public entry to the base class's updateSchedule, which the editing model calls from
     * applyName.
     */
    @JvmName("applySchedule")
    fun setSchedule(newSchedule: Schedule) {
        updateSchedule(newSchedule)
    }

    /**
     * Requires exactly the same class, so subclasses never compare equal, then checks the base
     * fields, then compares the current speed limit value rather than the state holder.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SpeedAlertDefinitionViewModel

        if (speedLimitState.value != other.speedLimitState.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + speedLimitState.value.hashCode()
        return result
    }
}
