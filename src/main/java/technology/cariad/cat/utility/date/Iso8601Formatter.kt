/*
 * Handles ISO 8601 timestamps with dot milliseconds and a quoted, literal Z. Formatting prints Z
 * whatever zone it is given, so the printed time is UTC only when GMT is passed.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

import technology.cariad.cat.utility.extensions.toCalendar

// Examples:
// 1970-01-01T00:01:02.000Z
class Iso8601Formatter : DateFormatter() {

    // '' describe quotes to be used as the literals for the Z offset.
    private val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    override fun getZone() = DateFormatting.gmtZone
    override fun getParsePattern() = pattern
    override fun getFormatPattern() = getParsePattern()

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // Pads the fraction first, so "...:02.5Z" parses as 500 ms. Parsing runs in GMT, and
        // timeZone is used only by toCalendar.
        val dateParts = super.parseOrNull(dateString?.padMillis("."), getZone())
        return dateParts?.toCalendar(timeZone)?.time
    }
}
