/*
 * Formats and parses compact dates such as "20220720" in the device's default zone, with one
 * pattern for both directions.
 */
package technology.cariad.cat.utility.date

import java.util.TimeZone

internal class ShortDateFormatter : DateFormatter() {

    private val pattern = "yyyyMMdd"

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
