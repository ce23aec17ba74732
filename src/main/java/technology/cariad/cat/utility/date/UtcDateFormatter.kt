/*
 * Reads and writes second-precision UTC strings ending in a literal Z. Text parsing is delegated
 * to the base parseOrNull.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone
import technology.cariad.cat.utility.extensions.toCalendar

internal class UtcDateFormatter : DateFormatter() {

    private val pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // Parsing always uses zone because the quoted 'Z' is a literal, not a parsed offset; only
        // the result moves to the caller's timeZone.
        val parsedDate = super.parseOrNull(dateString, getZone()) ?: return null
        return parsedDate.toCalendar(timeZone)?.time
    }

    override fun getZone(): TimeZone = DateFormatting.utcZone

    override fun getFormatPattern(): String = getParsePattern()

    override fun getParsePattern(): String = pattern
}
