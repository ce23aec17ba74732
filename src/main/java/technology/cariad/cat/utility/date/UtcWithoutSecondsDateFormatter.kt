/*
 * Same as the second-precision UTC formatter, but strings stop at minutes and format with zero
 * seconds dropped.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone
import technology.cariad.cat.utility.extensions.toCalendar

internal class UtcWithoutSecondsDateFormatter : DateFormatter() {

    private val pattern = "yyyy-MM-dd'T'HH:mm'Z'"

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // The quoted Z carries no offset, so the text is read in zone before conversion to
        // timeZone.
        val parsedDate = super.parseOrNull(dateString, getZone()) ?: return null
        return parsedDate.toCalendar(timeZone)?.time
    }

    override fun getZone(): TimeZone = DateFormatting.utcZone

    override fun getFormatPattern(): String = getParsePattern()

    override fun getParsePattern(): String = pattern
}
