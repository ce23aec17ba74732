/*
 * Adds "+hh:mm" offsets on top of the shared rfc3339Formatter and delegates zone, patterns and
 * parsing to it. Parsing already accepts colons because that formatter normalizes offsets first.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

// Examples:
// 2022-07-20T07:40:10+02:00
// 2022-07-20T07:40:10Z
class Rfc3339ColonOffsetFormatter : DateFormatter() {

    override fun format(date: Date, timeZone: TimeZone): String {
        val rfc3339String = DateFormatting.rfc3339Formatter.format(date, timeZone)

        // The Z pattern always ends in four offset digits, so inserting a colon two characters
        // from the end turns "...10+0200" into "...10+02:00".
        return StringBuilder(rfc3339String)
            .insert(rfc3339String.count() - 2, ":")
            .toString()
    }

    override fun getZone(): TimeZone {
        return DateFormatting.rfc3339Formatter.getZone()
    }

    override fun getParsePattern(): String {
        return DateFormatting.rfc3339Formatter.getParsePattern()
    }

    override fun getFormatPattern(): String {
        return DateFormatting.rfc3339Formatter.getFormatPattern()
    }

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        return DateFormatting.rfc3339Formatter.parseOrNull(dateString, timeZone)
    }
}
