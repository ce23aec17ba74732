/*
 * Adds "+hh:mm" offsets with milliseconds on top of the shared rfc3339MillisFormatter and
 * delegates zone, patterns and parsing to it.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

// Examples:
// 2022-07-20T07:40:10.000+02:00
// 2022-07-20T07:40:10.000Z
class Rfc3339MillisColonOffsetFormatter : DateFormatter() {

    override fun format(date: Date, timeZone: TimeZone): String {
        val rfc3339MillisColonOffsetString = DateFormatting.rfc3339MillisFormatter.format(date, timeZone)

        // The Z pattern always ends in four offset digits, so inserting a colon two characters
        // from the end turns "...29.000+0000" into "...29.000+00:00".
        return StringBuilder(rfc3339MillisColonOffsetString)
            .insert(rfc3339MillisColonOffsetString.count() - 2, ":")
            .toString()
    }

    override fun getZone(): TimeZone {
        return DateFormatting.rfc3339MillisFormatter.getZone()
    }

    override fun getParsePattern(): String {
        return DateFormatting.rfc3339MillisFormatter.getParsePattern()
    }

    override fun getFormatPattern(): String {
        return DateFormatting.rfc3339MillisFormatter.getFormatPattern()
    }

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        return DateFormatting.rfc3339MillisFormatter.parseOrNull(dateString, timeZone)
    }
}
