/*
 * Handles ISO 8601 timestamps with comma milliseconds and a quoted, literal Z, so formatting
 * prints Z whatever zone it is given.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

import technology.cariad.cat.utility.extensions.toCalendar

// Examples:
// 1970-01-01T00:01:02,000Z
class Iso8601CommaMillisFormatter : DateFormatter() {
    private val pattern = "yyyy-MM-dd'T'HH:mm:ss,SSS'Z'"

    override fun getZone() = DateFormatting.gmtZone
    override fun getParsePattern() = pattern
    override fun getFormatPattern() = getParsePattern()

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // Pads the fraction to three digits and parses in GMT, ignoring timeZone until toCalendar.
        val date = super.parseOrNull(dateString?.padMillis(","), getZone())
        return date?.toCalendar(timeZone)?.time
    }
}
