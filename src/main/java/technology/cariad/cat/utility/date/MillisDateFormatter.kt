/*
 * Treats dates as epoch milliseconds in decimal text, such as "60000". Both format and parseOrNull
 * are overridden, so SimpleDateFormat is never involved through them.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

import technology.cariad.cat.utility.extensions.toCalendar

// Examples:
// 0
// 60000
class MillisDateFormatter : DateFormatter() {
    private val timeZone = DateFormatting.utcZone

    override fun format(date: Date, timeZone: TimeZone): String {
        return date.toCalendar(timeZone).timeInMillis.toString()
    }

    override fun getZone(): TimeZone {
        return timeZone
    }

    override fun getParsePattern(): String {
        return "\\d"
    }

    override fun getFormatPattern(): String {
        return "\\d"
    }

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // Null, empty or non-numeric input returns null without the warning that the base path
        // logs.
        val millis = dateString?.toLongOrNull() ?: return null
        return millis.toCalendar(timeZone).time
    }
}
