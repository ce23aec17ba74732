/*
 * Text forms of a LocalTime for JSON values, each backed by a java.time formatter. HOUR_MINUTE is
 * "07:30".
 */
package technology.cariad.cat.utility.time

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

enum class LocalTimeFormat(private val formatter: DateTimeFormatter) {
    HOUR_MINUTE(DateTimeFormatter.ofPattern("HH:mm"));

    fun format(localTime: LocalTime): String = formatter.format(localTime)

    /**
     * Null when the text does not match.
     */
    fun parse(string: String): LocalTime? =
        try {
            LocalTime.parse(string, formatter)
        } catch (e: DateTimeParseException) {
            null
        }
}
