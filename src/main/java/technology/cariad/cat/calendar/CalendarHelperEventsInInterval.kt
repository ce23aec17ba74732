/*
 * Builds a SQL selection over the calendar Instances table and returns the event occurrences that
 * match an interval and a set of filters, in provider sort order and optionally capped in number.
 * Timed events are compared against second-aligned bounds. All-day events are compared against
 * whole-day bounds. With containSafety, only events that lie fully inside the interval match;
 * otherwise, events that overlap either boundary also match.
 */
package technology.cariad.cat.calendar

import android.content.ContentUris
import android.content.Context
import android.provider.CalendarContract
import java.time.Instant
import java.time.temporal.ChronoField
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

internal fun queryEventsInInterval(
    interval: ClosedRange<Instant>,
    requireLocation: Boolean,
    calendarIds: Set<String>?,
    excludeDeclinedEvents: Boolean,
    containSafety: Boolean,
    ignoreAllDay: Boolean,
    context: Context,
    sortAttribute: CalendarHelper.EventOrdering,
    numEvents: Int?
): List<CalendarEvent> {
    // Clamps the start to the epoch and drops sub-second precision, so 10:00:05.123 becomes
    // 10:00:05.
    val safeStart = if (interval.start > Instant.EPOCH) {
        interval.start.truncatedTo(ChronoUnit.SECONDS)
    } else {
        Instant.EPOCH
    }

    // Stretches the end to the last millisecond of its second, so 10:00:05.123 becomes
    // 10:00:05.999. An end within a second of the clamped maximum is kept as it is.
    val safeEnd = if (Instant.MAX.toEpochMillis() - interval.endInclusive.toEpochMillis() < 1000) {
        interval.endInclusive
    } else {
        interval.endInclusive.truncatedTo(ChronoUnit.SECONDS).with(ChronoField.MILLI_OF_SECOND, 999)
    }

    val builder = CalendarEvent.contentUri.buildUpon()
    // The Instances URI needs begin and end path segments. 0 and Long.MAX_VALUE let the provider
    // expand every occurrence, and the selection below does the real filtering.
    ContentUris.appendId(builder, 0)
    ContentUris.appendId(builder, Long.MAX_VALUE)
    var selection = "${CalendarContract.Instances.VISIBLE} = 1"

    // Narrow down the instances on the provider side.
    if (requireLocation) {
        selection += " AND ${CalendarContract.Instances.EVENT_LOCATION} IS NOT NULL AND ${CalendarContract.Instances.EVENT_LOCATION} != ''"
    }
    if (calendarIds != null) {
        selection += " AND ${CalendarContract.Instances.CALENDAR_ID} IN ( ${calendarIds.joinToString(", ")} )"
    }
    if (excludeDeclinedEvents) {
        selection += " AND ${CalendarContract.Instances.SELF_ATTENDEE_STATUS} != ${CalendarContract.Instances.STATUS_CANCELED}"
    }
    // The first clause matches events that lie fully inside the interval. The OR clauses add
    // events that cross the start or the end, including events that span the whole interval.
    val timedEventsSelection = StringBuilder().run {
        val start = safeStart.toEpochMillis()
        val end = safeEnd.toEpochMillis()
        append("${CalendarContract.Instances.ALL_DAY} == 0 AND (")
        append(" ( ${CalendarContract.Instances.BEGIN} >= $start AND ${CalendarContract.Instances.END} <= $end )")
        if (!containSafety) {
            append(" OR")
            append(" ( ${CalendarContract.Instances.BEGIN} < ${safeStart.toEpochMillis()} AND ${CalendarContract.Instances.END} >= ${safeStart.toEpochMillis()} )")
            append(" OR")
            append(" ( ${CalendarContract.Instances.BEGIN} < ${safeEnd.toEpochMillis()} AND ${CalendarContract.Instances.END} >= ${safeEnd.toEpochMillis()} )")
        }
        append(' ')
        append(')')
        toString()
    }

    if (ignoreAllDay) {
        selection += " AND ( $timedEventsSelection )"
    } else {
        // All-day events are matched against day boundaries.
        val allDayStart = interval.start.truncatedTo(ChronoUnit.DAYS)
        val allDayEnd = if(Instant.MAX.toEpochMillis() - interval.endInclusive.toEpochMillis() > TimeUnit.DAYS.toMillis(1)) {
            interval.endInclusive.plus(1, ChronoUnit.DAYS)
        } else {
            interval.endInclusive
        }.truncatedTo(ChronoUnit.DAYS)
        val allDayEventsSelection = StringBuilder().run {
            val start = allDayStart.toEpochMillis()
            val end = allDayEnd.toEpochMillis()
            append("${CalendarContract.Instances.ALL_DAY} == 1 AND (")
            append(" ( ${CalendarContract.Instances.BEGIN} >= $start AND ${CalendarContract.Instances.END} <= $end )")
            if (!containSafety) {
                append(" OR")
                append(" ( ${CalendarContract.Instances.BEGIN} < $start AND ${CalendarContract.Instances.END} >= ${safeStart.toEpochMillis()} )")
                append(" OR")
                append(" ( ${CalendarContract.Instances.BEGIN} < $end AND ${CalendarContract.Instances.END} >= ${safeEnd.toEpochMillis()} )")
            }
            append(' ')
            append(')')
            toString()
        }

        selection += " AND ( ( $timedEventsSelection ) OR ( $allDayEventsSelection ) )"
    }

    val events = mutableListOf<CalendarEvent>()
    context.contentResolver.query(
        builder.build(),
        CalendarEvent.projection,
        selection,
        null,
        sortAttribute.sortOrder()
    )?.use { cursor ->
        while ((numEvents == null || events.size < numEvents) && cursor.moveToNext()) {
            events += CalendarEvent.fromCursor(cursor)
        }
    }

    return events.toList()
}
