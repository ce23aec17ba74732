/*
 * Turns a nullable Double into display text by building a java.text.DecimalFormat from a bitmask.
 * The unit flags fix the number of fraction digits, FLAG_NO_COMMA drops grouping, and FLAG_ABS,
 * FLAG_SHOW_NA and FLAG_SHOW_UNIT shape the final string. Subclasses supply value and targetUnit
 * from Formatted, plus formatUnit. getFormattedValueWithUnit calls getFormattedValue, which calls
 * createDecimalFormat, which combines buildPattern with createSymbols. Nothing is cached, so every
 * call reads value and targetUnit afresh and builds a new DecimalFormat.
 */
package uk.co.obtenix.mybentley.common.formatter

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import uk.co.obtenix.mybentley.util.kotlin.hasFlag

/**
 * An abstract base class for formatting decimal values based on specific units.
 *
 * @param T The type of unit.
 *
 */
abstract class DecimalFormatter<T> : Formatted<T> {

    companion object {

        /**
         * Each flag is a distinct bit, so flags can be OR-ed together; the four unit flags and
         * FLAG_NO_COMMA only affect the pattern chosen by buildPattern.
         */
        const val FLAG_UNIT1000S = 0x00000001
        const val FLAG_UNIT100S = 0x00000002
        const val FLAG_UNIT10S = 0x00000004
        const val FLAG_UNIT1S = 0x00000008
        const val FLAG_NO_COMMA = 0x00000080

        /**
         * These display flags are read by getFormattedValueWithUnit and getFormattedValue and
         * play no part in buildPattern.
         */
        const val FLAG_SHOW_UNIT = 0x00000010
        const val FLAG_SHOW_NA = 0x00000020
        const val FLAG_ABS = 0x00000040
    }

    /**
     * Creates a [DecimalFormat] object with a specific formatting pattern based on the provided flags.
     *
     * @param flags A bitmask of flags to control the format pattern.
     * @return A [DecimalFormat] object for formatting the value.
     */
    fun createDecimalFormat(flags: Int): DecimalFormat {
        val result =
            DecimalFormat(
                buildPattern(flags),
                createSymbols(),
            )
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so a value exactly halfway rounds
        // away from zero: 2.5 with FLAG_UNIT1000S gives "3" rather than "2".
        result.roundingMode = RoundingMode.HALF_UP
        return result
    }

    /**
     * Builds the pattern for the [DecimalFormat] based on the provided flags.
     *
     * @param flags A bitmask of flags to determine the number of decimal places and the grouping of the value.
     * @return A string representing the format pattern.
     */
    fun buildPattern(flags: Int): String {
        val unit1000s = hasFlag(flags, FLAG_UNIT1000S)
        val unit100s = hasFlag(flags, FLAG_UNIT100S)
        val unit10s = hasFlag(flags, FLAG_UNIT10S)
        val unit1s = hasFlag(flags, FLAG_UNIT1S)
        val noComma = hasFlag(flags, FLAG_NO_COMMA)

        // Only the first matching flag counts, checked from coarsest to finest, so combining
        // FLAG_UNIT1000S with FLAG_UNIT10S yields the no-decimals pattern. The leading comma turns
        // on grouping: 1234.5 with FLAG_UNIT100S gives "1,234.5" under symbols that use comma and
        // dot. With no unit flag the pattern shows up to two fraction digits and drops trailing
        // zeros, so 3.10 prints as "3.1".
        return when {
            unit1000s -> if (noComma) "##0" else ",##0"
            unit100s -> if (noComma) "##0.0" else ",##0.0"
            unit10s -> if (noComma) "##0.00" else ",##0.00"
            unit1s -> if (noComma) "##0.000" else ",##0.000"
            else -> if (noComma) "##0.##" else ",##0.##"
        }
    }

    /**
     * Creates a [DecimalFormatSymbols] object with the default locale to define the decimal and grouping separators.
     *
     * @return A [DecimalFormatSymbols] instance configured with the default locale.
     *
     */
    open fun createSymbols() = DecimalFormatSymbols(Locale.getDefault())

    /**
     * Formats the [targetUnit] using the [formatUnit] method.
     *
     * @return A formatted string representing the target unit.
     *
     */
    open val formattedUnit: String
        get() = formatUnit(targetUnit)

    /**
     * Formats the target unit into a string representation.
     * This method must be implemented in subclasses to define how the target unit is formatted.
     *
     * @param targetUnit The unit to be formatted.
     * @return A string representing the formatted target unit.
     */
    abstract fun formatUnit(targetUnit: T): String
    /**
     * Retrieves the formatted value along with its unit.
     *
     * @param flags A bitwise combination of format flags to control the output:
     *   - [FLAG_UNIT1000S]: Show no decimal places.
     *   - [FLAG_UNIT100S]: Show one decimal place.
     *   - [FLAG_UNIT10S]: Show two decimal places.
     *   - [FLAG_UNIT1S]: Show three decimal places.
     *   - [FLAG_SHOW_UNIT]: Include the unit in the formatted string.
     *   - [FLAG_SHOW_NA]: Show a "--" placeholder if the value is null.
     *   - [FLAG_NO_COMMA]: Remove the grouping separator from the formatted number.
     *   - [FLAG_ABS]: Return the absolute value.
     * @return A formatted string representing the value and its unit.
     */
    open fun getFormattedValueWithUnit(flags: Int): String {
        val formattedNumber = getFormattedValue(flags)
        // The unit is appended only for a non-null value, so the "--" or empty result for a
        // missing value never carries a unit label.
        val showUnit = hasFlag(flags, FLAG_SHOW_UNIT) && value != null

        return when {
            showUnit -> formattedNumber + " " + formattedUnit
            else -> formattedNumber
        }
    }
    /**
     * Formats the value based on the specified flags.
     *
     * @param flags A combination of flags to control the formatting behavior:
     *   - [FLAG_ABS]: Use the absolute value of the number.
     *   - [FLAG_UNIT1000S]: Show no decimal places.
     *   - [FLAG_UNIT100S]: Show one decimal place.
     *   - [FLAG_UNIT10S]: Show two decimal places.
     *   - [FLAG_UNIT1S]: Show three decimal places.
     *   - [FLAG_SHOW_NA]: Show "--" if the value is null.
     * @return A string representing the formatted value.
     */
    fun getFormattedValue(flags: Int): String {
        var number = value
        return when {
            (number != null) -> {
                // FLAG_ABS is applied before formatting, so -1234.56 with FLAG_ABS and
                // FLAG_UNIT1000S gives "1,235" under comma grouping.
                if (hasFlag(flags, FLAG_ABS)) number = abs(number)
                val format: NumberFormat = createDecimalFormat(flags)
                    ?: throw IllegalArgumentException("getFormattedValue(): You need to pass at least one flag for desired format!")
                format.format(number)
            }
            // A null value gives "--" only when FLAG_SHOW_NA is set; otherwise it gives an empty
            // string.
            hasFlag(flags, FLAG_SHOW_NA) -> "--"
            else -> ""
        }
    }
}
