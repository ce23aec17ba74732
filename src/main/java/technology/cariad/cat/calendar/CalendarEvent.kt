/*
 * Turns one row of the Android calendar Instances table into an immutable event value. The
 * companion supplies the content URI and column projection for the query, and fromCursor reads
 * each column by name. Times are cut to whole seconds. All-day events are shifted from the
 * provider's UTC midnights to local midnights, and their exclusive end is pulled back one second
 * so it lands on the last day of the event.
 */
package technology.cariad.cat.calendar

import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import java.util.Calendar
import java.util.concurrent.TimeUnit

data class CalendarEvent(
    val id: Long,
    val begin: Long,
    val end: Long,
    val allDay: Boolean,
    val color: Int,
    val calendarID: String,
    val calendarName: String,
    val hasAttendees: Boolean,
    val title: String?,
    val description: String?,
    val location: String?,
    val organizerMail: String?,
    val originalEventID: String?
) {
    companion object {
        /**
         * Instances has one row per occurrence, so a recurring event yields several CalendarEvent
         * values that share the same id.
         */
        val contentUri: Uri
            get() = CalendarContract.Instances.CONTENT_URI

        /**
         * Must list every column fromCursor reads: getColumnIndexOrThrow throws
         * IllegalArgumentException if any of them is missing from the cursor.
         */
        val projection: Array<String>
            get() {
                return arrayOf(
                    CalendarContract.Instances.EVENT_ID,
                    CalendarContract.Instances.TITLE,
                    CalendarContract.Instances.DESCRIPTION,
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.EVENT_LOCATION,
                    CalendarContract.Instances.ALL_DAY,
                    CalendarContract.Instances.CALENDAR_COLOR,
                    CalendarContract.Instances.ORGANIZER,
                    CalendarContract.Instances.ORIGINAL_ID,
                    CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Instances.CALENDAR_ID,
                    CalendarContract.Instances.HAS_ATTENDEE_DATA
                )
            }

        fun fromCursor(cursor: Cursor): CalendarEvent {
            val eventId = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID))

            val title = cursor.getStringOrNull(cursor.getColumnIndexOrThrow(CalendarContract.Instances.TITLE))
            val description = cursor.getStringOrNull(cursor.getColumnIndexOrThrow(CalendarContract.Instances.DESCRIPTION))
            val location = cursor.getStringOrNull(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_LOCATION))
            // The provider stores ALL_DAY as an integer, and any value other than 1 reads as
            // false.
            val allDay = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.ALL_DAY)) == 1
            val calendarColor = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_COLOR))
            val organizerMail = cursor.getStringOrNull(cursor.getColumnIndexOrThrow(CalendarContract.Instances.ORGANIZER))
            val originalEventId = cursor.getStringOrNull(cursor.getColumnIndexOrThrow(CalendarContract.Instances.ORIGINAL_ID))

            // A missing display name becomes an empty string. A null CALENDAR_ID fails at the !!
            // in the constructor call with a NullPointerException.
            val calendarName = cursor.getStringOrNull(cursor.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_DISPLAY_NAME)) ?: ""
            val calendarId = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_ID))
            val hasAttendees = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.HAS_ATTENDEE_DATA)) == 1

            val milliOfSecond = TimeUnit.SECONDS.toMillis(1)
            // Integer division drops the milliseconds, so 1_700_000_123_456 becomes
            // 1_700_000_123_000; the end is treated the same way.
            var beginMillis = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN)) / milliOfSecond * milliOfSecond
            var endMillis = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.END)) / milliOfSecond * milliOfSecond

            // The provider stores all-day events at UTC midnight. Subtracting the local zone and
            // DST offset moves them to local midnight: at UTC+2 the offset is 7_200_000, so 00:00
            // UTC becomes 22:00 UTC on the day before, which is 00:00 local. The offset is taken
            // at begin and also applied to end.
            if (allDay) {
                // Shift all-day events by the local zone and DST offset.
                val cal = Calendar.getInstance()
                cal.timeInMillis = beginMillis
                val offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
                beginMillis -= offset
                endMillis -= offset
            }

            // An all-day end is the exclusive midnight after the last day. Subtracting one second
            // turns local 00:00:00 into 23:59:59 of the event's final day. Timed events keep their
            // end as read.
            val isEndOfDay = allDay && endMillis.isStartOfADay()
            val adjustedEndMillis = if (isEndOfDay) {
                endMillis - milliOfSecond
            } else {
                endMillis
            }

            return CalendarEvent(eventId, beginMillis, adjustedEndMillis, allDay, calendarColor, calendarId!!, calendarName, hasAttendees, title, description, location, organizerMail, originalEventId)
        }
    }
}
