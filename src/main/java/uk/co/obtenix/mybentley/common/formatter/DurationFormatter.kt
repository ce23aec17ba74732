/*
 * Splits a duration in milliseconds into consecutive units, such as hours then minutes, and
 * renders them in one of three styles: colon form, space-separated units, or a unit label alone.
 * The public constructor picks the unit range with DurationUnit.unitsBetween, finds the starting
 * unit with indexOfFittingUnit and stores remainingMs. formatDuration then calls splitIntoUnits to
 * fill timeValues and dispatches to formatTwoUnits, formatAllUnits or
 * DurationUnit.formatUnitLabel. The internal constructor skips the split and is used by
 * formatTwoUnits to format a padded, precomputed list. Instances are stateful: splitting consumes
 * remainingMs and replaces timeValues.
 */
package uk.co.obtenix.mybentley.common.formatter

import android.content.Context
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import uk.co.obtenix.mybentley.util.kotlin.hasFlag

/**
 * This class formats a duration in milliseconds into various units like milliseconds,
 * seconds, minutes, hours, etc. It allows formatting the duration based on the provided
 * minimum and maximum units, as well as handling specific flags to customize
 * the output (e.g., suppressing units, rounding values, etc.).
 *
 * @property timeValues A list of time values along with their respective units.
 * @property units A list of available units.
 * @property unitIndex The index of the unit the splitting starts with.
 * @property overflow Set when no fitting unit was found for the time.
 * @property unitCount The number of units to include in the calculation.
 * @property remainingMs The duration in milliseconds that is still to be split into units.
 *
 * @throws IllegalArgumentException if the minimum unit is higher than the maximum unit.
 */
class DurationFormatter : Iterable<DurationFormatter.TimeAndUnit> {

    /**
     * One of FLAG_FORMAT_UNIT_ONLY, FLAG_FORMAT_COLON or FLAG_FORMAT_SINGLE must be set to select
     * the style, checked in that order. The other flags adjust rounding and fallbacks, and all
     * flags are passed on to DurationUnit's label functions.
     */
    companion object {
        const val FLAG_FORMAT_SINGLE = 0x00000001
        const val FLAG_FORMAT_COLON = 0x00000002
        const val FLAG_ALLOW_ONLY_ONE_UNIT = 0x00000004
        const val FLAG_UNIT_NO_UNIT = 0x00000020
        const val FLAG_USE_SMALLEST_UNIT = 0x00000040
        const val FLAG_FORMAT_UNIT_ONLY = 0x00000080
    }

    /**
     * A list holding the time values along with their respective units.
     * These are used for calculating and formatting the duration.
     */
    private val timeValues: MutableList<TimeAndUnit>

    /**
     * A list of available duration units.
     * This list holds the units (e.g., days, hours, minutes) used in the formatting process.
     */
    private val units: List<DurationUnit>

    /**
     * The index of the unit in the units list with which the splitting of the total time starts.
     */
    private var unitIndex: Int = 0

    /**
     * Set when no fitting unit was found for the time; the formatting may then
     * show "< 1" of the unit.
     */
    private var overflow: Boolean = false

    /**
     * The number of units to be calculated, limited by the units that are available
     * from [unitIndex] on.
     */
    private val unitCount: Int

    /**
     * The duration in milliseconds that is still to be split into units.
     */
    private var remainingMs: Long = 0

    /**
     * Secondary constructor that takes a list of time values and units directly,
     * without performing any calculations.
     *
     * @param timeValuesWithUnitList List of time values and their corresponding units.
     */
    internal constructor(timeValuesWithUnitList: List<TimeAndUnit>) {
        // timeValues is filled directly, while units stays empty and unitCount is 0. Only methods
        // that read timeValues, such as formatTwoUnits and formatAllUnits, suit this instance;
        // formatDuration must not be called on it, since splitIntoUnits indexes units.
        timeValues = mutableListOf()
        timeValues.clear()
        timeValues.addAll(timeValuesWithUnitList)
        units = mutableListOf()
        unitCount = 0
    }

    /**
     * Creates an instance of [DurationFormatter] and performs necessary calculations.
     *
     * @param timeInMs Duration in milliseconds to be formatted.
     * @param minUnit Minimum unit (lowest resolution).
     * @param maxUnit Maximum unit (highest resolution).
     * @param unitCount Maximum number of units to include in the calculation.
     */
    constructor(
        timeInMs: Long,
        minUnit: DurationUnit,
        maxUnit: DurationUnit,
        unitCount: Int
    ) {
        timeValues = mutableListOf()
        // The check uses DurationUnit's ordering, so minUnit must not compare above maxUnit.
        if (minUnit > maxUnit) {
            throw IllegalArgumentException("minResolutionUnit cannot be higher than maxResolutionUnit")
        }
        units = DurationUnit.unitsBetween(minUnit, maxUnit)
        unitIndex = DurationUnit.indexOfFittingUnit(timeInMs, units)
        // A result of -1 means no unit in the range fits timeInMs. The last entry of units is then
        // used and overflow is set, which lets formatAllUnits print "< 1" with
        // FLAG_USE_SMALLEST_UNIT. Since units.size - unitIndex is then 1, at most one unit is
        // split.
        if (unitIndex == -1) {
            unitIndex = units.size - 1
            overflow = true
        } else {
            overflow = false
        }
        // Keeps the split within the list: with unitCount 3, four units and unitIndex 2, only
        // min(3, 2) = 2 units are produced.
        this.unitCount = min(unitCount, units.size - unitIndex)
        remainingMs = timeInMs
    }

    /**
     * Formats the duration based on the provided format flags.
     *
     * @param context The application's context.
     * @param formatFlags Flags that customize the output format (e.g., [FLAG_FORMAT_SINGLE], [FLAG_FORMAT_COLON], [FLAG_FORMAT_UNIT_ONLY]).
     * @return Formatted duration string.
     */
    fun formatDuration(context: Context, formatFlags: Int): String {
        // Each call re-splits into timeValues, but an earlier call will already have reduced
        // remainingMs, so only the first call per instance works from the full duration.
        timeValues.clear()
        timeValues.addAll(splitIntoUnits(formatFlags))
        when {
            // FLAG_FORMAT_UNIT_ONLY is checked first, takes precedence over the other styles and
            // returns only a label from formatUnitLabel. With several values, the label is for the
            // first value's unit; with a single value, it is for the next higher unit, still
            // passing the first value.
            hasFlag(formatFlags, FLAG_FORMAT_UNIT_ONLY) -> {
                if (hasFlag(formatFlags, FLAG_UNIT_NO_UNIT)) {
                    throw IllegalArgumentException("You can't set format flags FLAG_UNIT_NO_UNIT and FLAG_FORMAT_UNIT_ONLY at the same time")
                }
                return if (timeValues.size > 1) {
                    DurationUnit.formatUnitLabel(
                        context,
                        timeValues[0].value,
                        timeValues[0].unit,
                        formatFlags
                    )
                } else {
                    DurationUnit.formatUnitLabel(
                        context,
                        timeValues[0].value,
                        DurationUnit.nextHigherUnit(
                            timeValues[0].unit
                        ),
                        formatFlags
                    )
                }
            }
            // Without FLAG_FORMAT_UNIT_ONLY, FLAG_FORMAT_COLON takes precedence over
            // FLAG_FORMAT_SINGLE; if neither is set, the call throws.
            hasFlag(formatFlags, FLAG_FORMAT_COLON) -> return formatTwoUnits(
                context,
                formatFlags
            )
            hasFlag(formatFlags, FLAG_FORMAT_SINGLE) -> return formatAllUnits(
                context,
                formatFlags
            )
            else -> throw IllegalArgumentException("You have to provide a format flag like FLAG_FORMAT_COLON, FLAG_FORMAT_SINGLE or FLAG_FORMAT_UNIT_ONLY")
        }
    }

    /**
     * Formats the duration to show two units, typically hours and minutes.
     *
     * @param context The context to access localized strings.
     * @param formatFlags Format flags for controlling the formatting.
     * @return Formatted duration string.
     */
    fun formatTwoUnits(context: Context, formatFlags: Int): String {
        // The colon form has room for only two values, so a split made with unitCount above 2 is
        // rejected here.
        if (timeValueCount > 2) {
            throw IllegalArgumentException("This method can only handle formats with less or equal 2 units")
        }
        val first = timeValues[0]
        if (timeValueCount == 1) {
            if (hasFlag(formatFlags, FLAG_ALLOW_ONLY_ONE_UNIT)) {
                return formatAllUnits(context, formatFlags)
            }
            // Without FLAG_ALLOW_ONLY_ONE_UNIT, a lone value is padded in front with a zero of the
            // next higher unit and formatted by a fresh instance. For example, 45 minutes becomes
            // "0:45" followed by whatever label formatUnitLabel gives for that higher unit.
            val timeValuesWithUnitList = mutableListOf<TimeAndUnit>()
            timeValuesWithUnitList.add(
                TimeAndUnit(
                    0,
                    DurationUnit.nextHigherUnit(
                        first.unit
                    )
                )
            )
            timeValuesWithUnitList.add(first)
            return DurationFormatter(timeValuesWithUnitList).formatTwoUnits(context, formatFlags)
        }
        val second = timeValues[1]
        val hours = first.value.toString()
        val minutes = DurationUnit.formatTwoDigits(second.value)
        // The label depends only on the first value and unit, and the second value goes through
        // formatTwoDigits, so 1 hour and 30 minutes reads as "1:30" followed by the hour label.
        val unitFormated = DurationUnit.formatUnitLabel(context, first.value, first.unit, formatFlags)
        // A blank label drops the trailing space, so the result is just the two numbers joined by
        // a colon.
        return if (unitFormated.isBlank()) {
            String.format("%s:%s", hours, minutes)
        } else {
            String.format("%s:%s %s", hours, minutes, unitFormated)
        }
    }

    /**
     * Formats the duration by splitting it into multiple units and formatting each unit.
     *
     * @param context The context to access localized strings.
     * @param formatFlags Format flags for controlling the formatting.
     * @return Formatted duration string including all units.
     */
    fun formatAllUnits(context: Context, formatFlags: Int): String {
        // On overflow the single value came from the last unit in the range, and
        // FLAG_USE_SMALLEST_UNIT replaces it with "< 1 " plus that unit's label, formatted as for
        // a value of 1.
        if (overflow && hasFlag(formatFlags, FLAG_USE_SMALLEST_UNIT)) {
            return "< 1 " + DurationUnit.formatUnitLabel(context, 1, timeValues[0].unit, formatFlags)
        }
        val formattedResultBuilder = StringBuilder()
        for (i in 0 until timeValueCount) {
            val current = timeValues[i]
            val formattedDuration = DurationUnit.formatValueWithUnit(context, current.value, current.unit, formatFlags)
            formattedResultBuilder.append(formattedDuration)
            // Values are separated by single spaces, with none after the last.
            if (timeValueCount - 1 != i) {
                formattedResultBuilder.append(" ")
            }
        }
        return formattedResultBuilder.toString()
    }

    /**
     * Splits the duration into its individual units and returns them as a list of [TimeAndUnit].
     *
     * @param formatFlags Format flags for controlling the splitting behavior.
     * @return List of time units with their respective values.
     */
    fun splitIntoUnits(formatFlags: Int): List<TimeAndUnit> {
        val result = mutableListOf<TimeAndUnit>()
        var unit = units[unitIndex]
        // The loop walks down from units[unitIndex] via nextLowerUnit. Every value but the last is
        // floored, so the remainder carries to the next unit, and with FLAG_FORMAT_SINGLE the last
        // value is rounded up. For 5,430,000 ms split into hours and minutes, hours give
        // floor(1.508) = 1, leaving 1,830,000 ms. Minutes then give 30.5, shown as 31 with
        // FLAG_FORMAT_SINGLE and 30 otherwise.
        for (index in 0 until unitCount) {
            // With FLAG_FORMAT_SINGLE the last unit is rounded up
            val value = if (unitCount - 1 == index && hasFlag(formatFlags, FLAG_FORMAT_SINGLE)) {
                ceil(DurationUnit.convert(DurationUnit.Millisecond, unit, remainingMs))
            } else {
                floor(DurationUnit.convert(DurationUnit.Millisecond, unit, remainingMs))
            }.toInt()
            // Subtracts the part just assigned; after a rounded-up last value this goes negative,
            // for example -30,000 ms in the case above.
            remainingMs = (remainingMs - DurationUnit.convert(unit, DurationUnit.Millisecond, value)).toLong()
            result.add(TimeAndUnit(value, unit))
            unit = DurationUnit.nextLowerUnit(unit)
        }
        return result
    }

    /**
     * The number of time units that were calculated and stored in [timeValues].
     */
    val timeValueCount get() = timeValues.size

    /**
     * Returns an iterator over the time values, which consist of a value and its associated unit.
     */
    override fun iterator(): Iterator<TimeAndUnit> {
        // Iterates the live timeValues list, which stays empty on an instance from the public
        // constructor until formatDuration has run.
        return timeValues.iterator()
    }

    /**
     * Represents a time value along with its associated unit.
     *
     * @param value The value of the time in the associated unit.
     * @param unit The unit associated with the time value.
     */
    class TimeAndUnit(val value: Int, val unit: DurationUnit)
}
