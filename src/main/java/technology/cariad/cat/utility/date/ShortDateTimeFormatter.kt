/*
 * Formats and parses compact date-times to the minute, such as "202207200740", in the device's
 * default zone, with one pattern for both directions.
 */
package technology.cariad.cat.utility.date

import java.util.TimeZone

internal class ShortDateTimeFormatter : DateFormatter() {

    private val pattern = "yyyyMMddHHmm"

    override fun getZone(): TimeZone {
        return TimeZone.getDefault()
    }

    override fun getParsePattern(): String {
        return pattern
    }

    override fun getFormatPattern(): String {
        return getParsePattern()
    }
}
