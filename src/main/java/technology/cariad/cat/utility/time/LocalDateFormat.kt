/*
 * Text forms of a LocalDate for JSON values, each backed by a java.time formatter.
 */
package technology.cariad.cat.utility.time

import java.time.LocalDate
import java.time.format.DateTimeFormatter

enum class LocalDateFormat(private val formatter: DateTimeFormatter) {
    ISO_LOCAL_DATE(DateTimeFormatter.ISO_LOCAL_DATE);

    fun format(localDate: LocalDate): String = formatter.format(localDate)

    /**
     * Throws DateTimeParseException when the text does not match.
     */
    fun parse(string: String): LocalDate = LocalDate.parse(string, formatter)
}
