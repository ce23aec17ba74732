/*
 * Cursor and time helpers for CalendarEvent.fromCursor: a string read that returns null for SQL
 * NULL, and a check for local midnight.
 */
package technology.cariad.cat.calendar

import android.database.Cursor
import java.util.Calendar

internal fun Cursor.getStringOrNull(columnIndex: Int): String? {
    return if (isNull(columnIndex)) null else getString(columnIndex)
}

/**
 * Uses the default time zone and ignores milliseconds, so 00:00:00.500 local still counts as the
 * start of a day.
 */
internal fun Long.isStartOfADay(): Boolean {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    val hours = cal.get(Calendar.HOUR_OF_DAY)
    val minutes = cal.get(Calendar.MINUTE)
    val seconds = cal.get(Calendar.SECOND)
    return hours == 0 && minutes == 0 && seconds == 0
}
