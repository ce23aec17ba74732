/*
 * Converts alert schedules, areas and zone types between the app's view-model forms and the SDK's
 * types, in both directions. Conversions to the SDK keep only hour and minute of times and turn
 * the circle into an ellipse zone. Conversions back take the ellipse, or else the rectangle, as
 * the circle and rebuild times from local hour and minute.
 */
@file:JvmName("AlertDefinitionViewModelKt")

package uk.co.obtenix.mybentley.alerts.ui.viewmodel

import java.time.LocalTime
import technology.cariad.cat.mbb.alerts.Area
import technology.cariad.cat.mbb.alerts.Ellipse
import technology.cariad.cat.mbb.alerts.Rectangle
import technology.cariad.cat.mbb.alerts.Schedule
import technology.cariad.cat.mbb.alerts.ZoneType
import technology.cariad.cat.mbb.common.Time
import technology.cariad.cat.mbb.common.TimestampInterval
import uk.co.obtenix.mybentley.alerts.data.model.fromEllipse
import uk.co.obtenix.mybentley.alerts.data.model.fromRectangle
import uk.co.obtenix.mybentley.alerts.data.model.toEllipseZone
import uk.co.obtenix.mybentley.util.kotlin.toDate

fun AlertDefinitionViewModel.Schedule.toSdkSchedule() = when(this) {
    is AlertDefinitionViewModel.Schedule.None -> null
    is AlertDefinitionViewModel.Schedule.Periodic -> interval.toSdkPeriodicSchedule()
    is AlertDefinitionViewModel.Schedule.Simple -> interval.toSdkSimpleSchedule()
}

fun AlertDefinitionViewModel.Area.toSdkArea() =
    Area(zoneType = zone.toSdkZoneType(), zone = circle.toEllipseZone())

fun AlertDefinitionViewModel.PeriodicDateInterval.toSdkPeriodicSchedule(): Schedule.Periodic {
    // The date range is optional; without one, the periodic schedule carries only times, week
    // interval and weekdays.
    val dateInterval = dateInterval
        ?.let { TimestampInterval(start = it.start.toDate(), end = it.end.toDate()) }
    // Only hour and minute are passed, so 08:30:45 goes out as 08:30.
    val startTime = Time.fromLocalTime(startTime.hour, startTime.minute)
    val endTime = Time.fromLocalTime(endTime.hour, endTime.minute)
    return Schedule.Periodic(dateInterval, startTime, endTime, weekInterval, weekdays)
}

fun AlertDefinitionViewModel.DateInterval.toSdkSimpleSchedule(): Schedule.Simple {
    val timestampInterval = TimestampInterval(start = start.toDate(), end = end.toDate())
    return Schedule.Simple(timestampInterval)
}

/**
 * The when is exhaustive over the enum, so adding a zone requires this mapping and toAppZone to be
 * updated before the code compiles.
 */
fun AlertDefinitionViewModel.Area.Zone.toSdkZoneType() = when (this) {
    AlertDefinitionViewModel.Area.Zone.GREEN -> ZoneType.GREEN
    AlertDefinitionViewModel.Area.Zone.RED -> ZoneType.RED
}

fun Schedule.toAppSchedule() = when (this) {
    is Schedule.Simple -> {
        val interval = AlertDefinitionViewModel.DateInterval(
            start = interval.start.toInstant(),
            end = interval.end.toInstant()
        )
        AlertDefinitionViewModel.Schedule.Simple(
            interval = interval
        )
    }

    is Schedule.Periodic -> {
        // A periodic schedule comes back as periodic whether or not it carries a date interval.
        AlertDefinitionViewModel.Schedule.Periodic(
            interval = toPeriodicDateInterval()
        )
    }
}

fun Schedule.Periodic.toPeriodicDateInterval(): AlertDefinitionViewModel.PeriodicDateInterval =
    AlertDefinitionViewModel.PeriodicDateInterval(
        dateInterval = dateInterval?.let {
            AlertDefinitionViewModel.DateInterval(
                start = it.start.toInstant(),
                end = it.end.toInstant()
            )
        },
        startTime = LocalTime.of(start.localHour, start.localMinute),
        endTime = LocalTime.of(end.localHour, end.localMinute),
        weekInterval = weekInterval,
        weekdays = weekdays
    )

/**
 * Returns null when neither shape yields a circle, so callers get no area rather than a default
 * one.
 */
fun Area.toAppArea(): AlertDefinitionViewModel.Area? {
    val zone = zoneType.toAppZone()
    return zone?.let {
        // Falls back to the rectangle when there is no usable ellipse.
        ((this.zone as? Ellipse)?.let { ellipse -> ellipse.fromEllipse() }
            ?: (this.zone as? Rectangle)?.let { rectangle -> rectangle.fromRectangle() })
            ?.let { circle ->
                AlertDefinitionViewModel.Area(zone = it, circle = circle)
            }
    }
}

fun ZoneType.toAppZone() = when (this) {
    ZoneType.GREEN -> AlertDefinitionViewModel.Area.Zone.GREEN
    ZoneType.RED -> AlertDefinitionViewModel.Area.Zone.RED
}
