/*
 * Formats and parses license dates with one fixed pattern, building a new US-locale
 * SimpleDateFormat for each call in the requested time zone.
 */
package technology.cariad.cat.mbb.licensescreen

import technology.cariad.cat.utility.date.createSimpleDateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import technology.cariad.cat.utility.date.DateFormatter

internal class LicenseFormatter : DateFormatter() {
    /**
     * Read once when the formatter is created, so later changes to the default time zone do not
     * change what getZone returns.
     */
    val timeZone: TimeZone = TimeZone.getDefault()
    val pattern: String = "MMM dd, yyyy hh:mm:ss aa"
    val displayPattern: String = pattern

    override fun getZone(): TimeZone {
        return timeZone
    }

    override fun getFormatPattern(): String {
        return displayPattern
    }

    override fun getParsePattern(): String {
        return pattern
    }

    override fun format(date: Date, timeZone: TimeZone): String {
        val formatter = createSimpleDateFormat(getFormatPattern(), timeZone)
        return formatter.format(date)
    }

    /**
     * Null or empty input returns null without parsing, and any parse exception is also turned
     * into null.
     */
    override fun parseOrNull(dateString: String?, timeZone: TimeZone): Date? {
        return if (dateString.isNullOrEmpty()) {
            null
        } else {
            try {
                createSimpleDateFormat(getParsePattern(), timeZone).parse(dateString)
            } catch (exception: Exception) {
                null
            }
        }
    }

    /**
     * Locale.US keeps month names and AM/PM markers in English on every device.
     */
    fun createSimpleDateFormat(format: String, timeZone: TimeZone): SimpleDateFormat {
        val formatter = SimpleDateFormat(format, Locale.US)
        formatter.timeZone = timeZone
        return formatter
    }
}
