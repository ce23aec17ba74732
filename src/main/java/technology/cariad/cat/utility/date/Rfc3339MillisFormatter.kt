/*
 * Handles RFC 3339 timestamps with dot milliseconds. Parsing uses XX, which also accepts a literal
 * Z, while formatting writes a numeric offset such as +0000.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

import technology.cariad.cat.utility.extensions.toCalendar

// Examples:
// 1978-11-04T04:29:29.000+0000
// 1978-11-04T04:29:29.000Z
class Rfc3339MillisFormatter : DateFormatter() {
    private val parsePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXX"
    private val formatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    override fun getZone() = DateFormatting.gmtZone

    override fun getParsePattern(): String = parsePattern
    override fun getFormatPattern(): String = formatPattern

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // Pads the fraction, for example ".5" to ".500", and brings the offset to +hhmm, then
        // parses in GMT; timeZone is used only by toCalendar.
        val date = super.parseOrNull(dateString?.padMillis(".")?.normalizeOffset(), getZone())
        return date?.toCalendar(timeZone)?.time
    }
}
