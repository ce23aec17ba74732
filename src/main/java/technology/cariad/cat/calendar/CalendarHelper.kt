/*
 * Entry point for reading the device calendar. loadCalendarEvents returns the event occurrences
 * that overlap a date range, through queryEventsInInterval. Without expandRecurringEvents, only
 * the first occurrence of each event id is kept. EventOrdering names the sort order of the query.
 */
package technology.cariad.cat.calendar

import android.content.Context
import android.provider.CalendarContract
import java.time.Instant

object CalendarHelper {

    /**
     * The order of the returned occurrences, as an SQL sort clause over the Instances table.
     */
    enum class EventOrdering(private val column: String) {
        BEGIN(CalendarContract.Instances.BEGIN);

        fun sortOrder(): String = "$column ASC"
    }

    fun loadCalendarEvents(
        context: Context,
        dateRange: ClosedRange<Instant>,
        expandRecurringEvents: Boolean,
        includeAllDayEvents: Boolean,
    ): List<CalendarEvent> {
        val events = queryEventsInInterval(
            interval = dateRange,
            requireLocation = false,
            calendarIds = null,
            excludeDeclinedEvents = false,
            containSafety = false,
            ignoreAllDay = !includeAllDayEvents,
            context = context,
            sortAttribute = EventOrdering.BEGIN,
            numEvents = null
        )
        return if (expandRecurringEvents) events else events.distinctBy { it.id }
    }
}
