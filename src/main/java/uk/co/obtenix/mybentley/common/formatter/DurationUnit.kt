/*
 * The units a duration is split into, from milliseconds up to weeks, in ascending order, with
 * the conversions between them and the labels DurationFormatter writes after each value.
 */
package uk.co.obtenix.mybentley.common.formatter

import android.content.Context
import java.util.Locale
import uk.co.obtenix.mybentley.util.kotlin.hasFlag

enum class DurationUnit(val milliseconds: Double, private val label: String) {
    Millisecond(1.0, "ms"),
    Second(1000.0, "s"),
    Minute(60_000.0, "min"),
    Hour(3_600_000.0, "h"),
    Day(86_400_000.0, "d"),
    Week(604_800_000.0, "w"),
    ;

    companion object {
        fun convert(from: DurationUnit, to: DurationUnit, value: Number): Double =
            value.toDouble() * from.milliseconds / to.milliseconds

        /**
         * The units from max down to min, largest first.
         */
        fun unitsBetween(min: DurationUnit, max: DurationUnit): List<DurationUnit> =
            entries.filter { it in min..max }.reversed()

        /**
         * The index of the largest unit of units of which timeInMs holds at least one, or -1.
         */
        fun indexOfFittingUnit(timeInMs: Long, units: List<DurationUnit>): Int =
            units.indexOfFirst { timeInMs >= it.milliseconds }

        fun nextHigherUnit(unit: DurationUnit): DurationUnit = entries.getOrElse(unit.ordinal + 1) { unit }

        fun nextLowerUnit(unit: DurationUnit): DurationUnit = entries.getOrElse(unit.ordinal - 1) { unit }

        fun formatTwoDigits(value: Int): String = String.format(Locale.getDefault(), "%02d", value)

        fun formatUnitLabel(context: Context, value: Int, unit: DurationUnit, formatFlags: Int): String =
            if (hasFlag(formatFlags, DurationFormatter.FLAG_UNIT_NO_UNIT)) "" else unit.label

        fun formatValueWithUnit(context: Context, value: Int, unit: DurationUnit, formatFlags: Int): String =
            listOf(value.toString(), formatUnitLabel(context, value, unit, formatFlags))
                .filter { it.isNotEmpty() }
                .joinToString(" ")
    }
}
