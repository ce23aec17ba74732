/*
 * Holds the in-progress edits of one speed alert: a speed plus start and end times, kept in
 * Compose state and seeded from the definition being edited. UI callbacks go through private
 * setters into that state, and nothing reaches the definition until applyName copies the speed and
 * builds a daily periodic schedule from the two picker times. A definition without a periodic
 * schedule starts with the current time and a window ending 30 minutes later.
 */
package uk.co.obtenix.mybentley.alerts.speed.ui.viewmodel

import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf

import de.ixmevex.compose.widgets.NumberPickerHours

import java.time.DayOfWeek
import java.time.LocalTime

import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionEditingViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel.PeriodicDateInterval
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertsViewModel
import uk.co.obtenix.mybentley.alerts.ui.viewmodel.AlertDefinitionViewModel.Schedule
import uk.co.obtenix.mybentley.util.kotlin.nowOffsetDateTime

class SpeedAlertDefinitionEditingViewModel(
    definition: SpeedAlertDefinitionViewModel,
    alertDefinitions: List<AlertDefinitionViewModel>,
    performDefinitionsOperation: (AlertDefinitionViewModel, AlertsViewModel.DefinitionsOperation) -> Unit,
    canActivateMoreDefinitions: Boolean
) :
    AlertDefinitionEditingViewModel<SpeedAlertDefinitionViewModel>(
        definition = definition,
        alertDefinitions = alertDefinitions,
        performDefinitionsOperation = performDefinitionsOperation,
        canActivateMoreDefinitions = canActivateMoreDefinitions
    ) {
    /**
     * Compose state, so composables reading speed, startTime or endTime recompose when a picker
     * changes them.
     */
    private val speedState = mutableDoubleStateOf(definition.speedLimit)
    /**
     * startTimeOf is evaluated once for the hour and once for the minute; for a periodic schedule
     * both come from the same stored interval.
     */
    private val startTimeState =
        mutableStateOf(
            NumberPickerHours(
                startTimeOf(definition.schedule).hour,
                startTimeOf(definition.schedule).minute
            )
        )
    private val endTimeState = mutableStateOf(
        NumberPickerHours(
            endTimeOf(definition.schedule).hour,
            endTimeOf(definition.schedule).minute
        )
    )

    val startTime get() = startTimeState.value
    val endTime get() = endTimeState.value
    val speed get() = speedState.doubleValue

    /**
     * Whole-number picker values are widened to Double, so 50 becomes 50.0.
     */
    fun onSpeedChanged(newSpeed: Int) {
        setSpeed(newSpeed.toDouble())
    }

    fun onStartTimeChanged(newTime: NumberPickerHours) {
        setStartTime(newTime)
    }

    fun onEndTimeChanged(newTime: NumberPickerHours) {
        setEndTime(newTime)
    }

    /**
     * Runs the base step first, then writes the edited speed and replaces any existing schedule
     * with one that repeats every day on all seven weekdays between the picked times, for example
     * 22:30 to 06:00; LocalTime.of throws if the hours or minutes fall outside the clock range.
     */
    override fun applyName() {
        super.applyName()
        definition.speedLimit = speed
        definition.setSchedule(
            Schedule.Periodic(
                PeriodicDateInterval(
                    dateInterval = null,
                    startTime = LocalTime.of(startTime.hours, startTime.minutes),
                    endTime = LocalTime.of(endTime.hours, endTime.minutes),
                    weekInterval = 1,
                    weekdays = DayOfWeek.entries.toSet()
                )
            )
        )
    }


    private fun setStartTime(value: NumberPickerHours) {
        startTimeState.value = value
    }

    private fun setEndTime(value: NumberPickerHours) {
        endTimeState.value = value
    }

    private fun setSpeed(value: Double) {
        speedState.doubleValue = value
    }

    /**
     * For a non-periodic schedule the default end is 30 minutes after now and wraps past midnight,
     * so 23:45 gives 00:15.
     */
    private fun endTimeOf(schedule: Schedule): LocalTime = when (schedule) {
        is Schedule.Periodic -> {
            schedule.interval.endTime
        }

        else -> {
            val alertEnd = nowOffsetDateTime.plusMinutes(30)
            LocalTime.of(alertEnd.hour, alertEnd.minute)
        }
    }

    /**
     * Non-periodic schedules default to the current hour and minute, so a new alert's window opens
     * now.
     */
    private fun startTimeOf(schedule: Schedule) = when (schedule) {
        is Schedule.Periodic -> {
            schedule.interval.startTime
        }

        else -> {
            LocalTime.of(nowOffsetDateTime.hour, nowOffsetDateTime.minute)
        }
    }
}
