/*
 * Formats whole-number percentages for display, with validatePercentage turning null and
 * out-of-range values into a "--" placeholder.
 */
package uk.co.obtenix.mybentley.common.formatter

/**
 * A utility object that provides methods to format and validate percentage values.
 */
object PercentageFormatter {

    /**
     * Formats a percentage value as a string with a percentage sign.
     * If the provided value is null or invalid, it defaults to "--".
     *
     * @param percentageValue The percentage value to be formatted. Can be null.
     *
     * @return A formatted percentage string, e.g., "75 %" or "-- %", if the value is invalid.
     */
    fun formatPercentage(percentageValue: Int?): String {
        val value = validatePercentage(percentageValue)
        val percentageValueString = value?.toString() ?: "--"
        // %% is the escaped percent sign, so 75 gives "75 %", while null, -1 or 101 give "-- %".
        return String.format("%s %%", percentageValueString)
    }

    /**
     * Validates the given percentage value.
     * A valid percentage value is within the range 0 to 100 inclusive.
     *
     * @param percentageValue The percentage value to be validated.
     *
     * @return The validated percentage value if it is within the range 0 to 100;
     *         otherwise, returns null.
     */
    fun validatePercentage(percentageValue: Int?): Int? {
        return when {
            percentageValue == null -> null
            // Both bounds are inclusive, so 0 and 100 pass.
            percentageValue !in 0..100 -> null
            else -> percentageValue
        }
    }
}
