/*
 * Converts between Date values and whole-second Unix timestamp strings by overriding both parse
 * and format, so no text pattern is involved. Both directions pass through a Calendar in the
 * caller's zone, and zone reports the shared utcZone.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import technology.cariad.cat.utility.extensions.toCalendar

internal class UnixTimestampDateFormatter : DateFormatter() {
    private val digitPattern = "\\d"
    private val digitRegex = "\\d"

    override fun getZone(): TimeZone = timeZone

    private val timeZone = DateFormatting.utcZone

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // Null, non-numeric or out-of-Long-range input yields null rather than throwing.
        val long = dateString?.toLongOrNull() ?: return null
        return TimeUnit.SECONDS.toMillis(long).toCalendar(timeZone).time
    }

    override fun format(date: Date, timeZone: TimeZone): String {
        // Division truncates sub-second precision: 1500 ms formats as "1".
        return TimeUnit.MILLISECONDS.toSeconds(date.toCalendar(timeZone).timeInMillis).toString()
    }

    override fun getParsePattern(): String = digitPattern

    override fun getFormatPattern(): String = digitRegex
}
