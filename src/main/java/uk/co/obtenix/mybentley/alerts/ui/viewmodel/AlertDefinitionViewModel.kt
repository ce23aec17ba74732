/*
 * Base view model of one alert definition (geofence, speed, curfew, valet): its name, whether it
 * is enabled and its schedule, each held in Compose state so the alert pages redraw on change.
 * Also holds the app-side shapes of schedules and areas that AlertDefinitionViewModelKt converts
 * to and from the SDK's.
 */
package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalTime
import uk.co.obtenix.mybentley.alerts.data.model.Circle

abstract class AlertDefinitionViewModel(
    name: String?,
    enabled: Boolean,
    schedule: Schedule,
) {
    private val nameState = mutableStateOf(name)
    private val enabledState = mutableStateOf(enabled)
    private val scheduleState = mutableStateOf(schedule)

    var name: String?
        get() = nameState.value
        set(value) {
            nameState.value = value
        }

    var isEnabled: Boolean
        get() = enabledState.value
        set(value) {
            enabledState.value = value
        }

    var schedule: Schedule
        get() = scheduleState.value
        set(value) {
            scheduleState.value = value
        }

    fun updateEnabled(enabled: Boolean) {
        this.isEnabled = enabled
    }

    fun updateSchedule(schedule: Schedule) {
        this.schedule = schedule
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AlertDefinitionViewModel

        return name == other.name && isEnabled == other.isEnabled && schedule == other.schedule
    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + isEnabled.hashCode()
        result = 31 * result + schedule.hashCode()
        return result
    }

    /** When an alert is watched: always, once within a date interval, or weekly between two times. */
    sealed class Schedule {
        data object None : Schedule()
        data class Simple(val interval: DateInterval) : Schedule()
        data class Periodic(val interval: PeriodicDateInterval) : Schedule()
    }

    data class DateInterval(val start: Instant, val end: Instant)

    data class PeriodicDateInterval(
        val dateInterval: DateInterval?,
        val startTime: LocalTime,
        val endTime: LocalTime,
        val weekInterval: Int,
        val weekdays: Set<DayOfWeek>,
    )

    /** A circle the vehicle must stay in (green) or keep out of (red). */
    data class Area(val zone: Zone, val circle: Circle) {
        enum class Zone { GREEN, RED }
    }
}
