/*
 * Formats and parses compact date-times to the second, such as "20220720074010", in the device's
 * default zone, with one pattern for both directions.
 */
package technology.cariad.cat.utility.date

import java.util.TimeZone

internal class ShortDateTimeSecondsFormatter : DateFormatter() {

    private val pattern = "yyyyMMddHHmmss"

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
