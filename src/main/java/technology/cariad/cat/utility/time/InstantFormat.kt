/*
 * Text forms of an Instant for JSON values. MILLIS is the epoch milliseconds as a decimal string.
 */
package technology.cariad.cat.utility.time

import java.time.Instant

enum class InstantFormat {
    MILLIS;

    fun format(instant: Instant): String = instant.toEpochMilli().toString()

    /**
     * Throws NumberFormatException when the text is not a whole number.
     */
    fun parse(string: String): Instant = Instant.ofEpochMilli(string.toLong())
}
