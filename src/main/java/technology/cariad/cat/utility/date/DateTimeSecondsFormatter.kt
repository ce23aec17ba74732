/*
 * Formats and parses second-precision local date-times such as "2022-07-20T07:40:10" in the
 * device's default zone, with one pattern for both directions.
 */
package technology.cariad.cat.utility.date

import java.util.TimeZone

class DateTimeSecondsFormatter : DateFormatter() {

    private val pattern = "yyyy-MM-dd'T'HH:mm:ss"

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
