/*
 * Formats and parses plain dates such as "2022-07-20" in the device's default zone, with one
 * pattern for both directions.
 */
package technology.cariad.cat.utility.date

import java.util.TimeZone

class SimpleDateFormatter : DateFormatter() {

    private val pattern = "yyyy-MM-dd"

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
