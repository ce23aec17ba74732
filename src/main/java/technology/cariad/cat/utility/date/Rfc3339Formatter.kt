/*
 * Handles second-precision RFC 3339 timestamps. Parsing first normalizes the offset to +hhmm form
 * before the XX pattern reads it, and formatting writes a four-digit numeric offset.
 */
package technology.cariad.cat.utility.date

import java.util.Date
import java.util.TimeZone

import technology.cariad.cat.utility.extensions.toCalendar

// Examples:
// 2022-07-20T07:40:10+0200
// 2022-07-20T07:40:10Z
class Rfc3339Formatter : DateFormatter() {
    private val parsePattern = "yyyy-MM-dd'T'HH:mm:ssXX"

    // the z symbol represents TimeZone e.g. PST, EST
    // the Z symbol represents RFC 822 Time Zone e.g. -0800, -0500
    private val formatPattern = "yyyy-MM-dd'T'HH:mm:ssZ"

    override fun getZone() = DateFormatting.gmtZone

    override fun getParsePattern(): String = parsePattern
    override fun getFormatPattern(): String = formatPattern

    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        // Example: "2022-07-20T07:40:10+02:00" becomes "...+0200", and a trailing Z becomes
        // "+0000".
        val normalizedString = dateString?.let {
            it.normalizeOffset()
        }
        // Parses in GMT regardless of timeZone; the caller's zone is applied afterwards by
        // toCalendar.
        val date = super.parseOrNull(normalizedString, getZone())
        return date?.toCalendar(timeZone)?.time
    }
}
