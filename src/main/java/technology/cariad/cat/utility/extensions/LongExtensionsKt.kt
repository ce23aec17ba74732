/*
 * Converts epoch milliseconds into a Calendar set to the given time zone.
 */
package technology.cariad.cat.utility.extensions

import java.util.Calendar
import java.util.TimeZone

fun Long.toCalendar(timeZone: TimeZone): Calendar =
    Calendar.getInstance(timeZone).also {
        it.timeInMillis = this
    }
