/*
 * Formats a nullable DistanceMeasurement for the unit system stored in Preferences, choosing
 * between a large unit (kilometer or mile) and a small one (meter or yard) by the distance's
 * magnitude. Both value and targetUnit branch on unitSystem and delegate to metricValue and
 * metricUnit or to imperialValue and imperialUnit. The value properties convert into whichever
 * unit the unit properties choose, so the number and the label come from the same threshold check.
 * Every property is a getter, so each read re-reads the preference and converts the measurement
 * again. The DecimalFormatter base then applies the flags to value and uses formatUnit on
 * targetUnit.
 */
package uk.co.obtenix.mybentley.common.formatter

import kotlin.math.absoluteValue
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.getFormattedAppString

/**
 * This class formats a [DistanceMeasurement] object into a specific unit based on user preferences and measurement units.
 * It provides functionality for converting and formatting distances in either metric or imperial units (miles or yards, kilometers or meters).
 *
 * @property measurement The distance measurement to be formatted.
 * @property convertToLowerUnit If true, the distance will be converted to a lower unit (e.g., kilometers to meters) based on its magnitude.
 * @constructor Sets up the [DistanceFormatter] with the provided measurement and an optional unit conversion flag.
 */
class DistanceFormatter(
    val measurement: DistanceMeasurement?,
    val convertToLowerUnit: Boolean = true
) : DecimalFormatter<DistanceUnit>() {

    /**
     * Returns the value of the distance in the appropriate unit based on the user's current unit system preferences.
     *
     * @return The converted distance value or null if the measurement is not available.
     */
    override val value: Double?
        get() = when (unitSystem) {
            // Null when measurement is null; DecimalFormatter then prints "--" or an empty string
            // depending on the flags.
            UnitSystem.METRIC -> metricValue
            UnitSystem.IMPERIAL -> imperialValue
        }

    /**
     * Formats the distance unit label based on the given [targetUnit].
     *
     * @param targetUnit The unit to be formatted, defined by the [DistanceUnit] enum.
     * @return The formatted string representing the unit, using the predefined string resources.
     */
    override fun formatUnit(targetUnit: DistanceUnit): String {
        // Gives the same labels as Distance.getUnitLabel; any DistanceUnit besides these four
        // throws IllegalArgumentException.
        return when (targetUnit) {
            DistanceUnit.KILOMETER -> getFormattedAppString(R.string.unit_kilometer)
            DistanceUnit.METER -> getFormattedAppString(R.string.unit_meter)
            DistanceUnit.MILE -> getFormattedAppString(R.string.unit_mile)
            DistanceUnit.YARD -> getFormattedAppString(R.string.unit_yard)
            else -> throw IllegalArgumentException("getFormattedUnit(): The given DistanceUnit is not implemented!")
        }
    }

    /**
     * Determines the current unit system (either metric or imperial) based on user preferences.
     *
     * @return The current unit system as a [UnitSystem] enum.
     */
    val unitSystem get() = Preferences.measurementUnitSystem.value

    /**
     * Determines the target unit for the distance value based on the current unit system and conversion settings.
     * If the unit system is metric, it returns the metric unit; otherwise, it returns the imperial unit.
     *
     * @return The target unit for distance conversion.
     */
    override val targetUnit
        get() = when (unitSystem) {
            UnitSystem.METRIC -> metricUnit
            UnitSystem.IMPERIAL -> imperialUnit
        }

    /**
     * Calculates the imperial unit (miles or yards) to which the distance should be converted.
     * If the distance is large (>= 1760 yards), miles are used; otherwise, yards are used unless conversion to lower units is disabled.
     *
     * @return The appropriate imperial unit (either [DistanceUnit.MILE] or [DistanceUnit.YARD]).
     */
    val imperialUnit: DistanceUnit
        get() {
            // A missing measurement counts as 0.0 yards, so targetUnit picks YARD even though
            // value is null.
            val valueYards = measurement?.convertTo(DistanceUnit.YARD) ?: 0.0

            return when {
                // The threshold uses the absolute value, so negative distances pick units the same
                // way as positive ones. For example, 1000 yards stays YARD with value 1000, while
                // 1760 yards becomes MILE with value 1.0; with convertToLowerUnit false, 1000
                // yards shows as about 0.57 miles.
                convertToLowerUnit -> if (valueYards.absoluteValue >= 1760) DistanceUnit.MILE else DistanceUnit.YARD
                else -> DistanceUnit.MILE
            }
        }

    /**
     * Calculates the metric unit (kilometers or meters) to which the distance should be converted.
     * If the distance is large (>= 1000 meters), kilometers are used; otherwise, meters are used unless conversion to lower units is disabled.
     *
     * @return The appropriate metric unit (either [DistanceUnit.KILOMETER] or [DistanceUnit.METER]).
     */
    val metricUnit: DistanceUnit
        get() {
            // A null measurement is treated as 0.0 meters, which selects METER.
            val valueMeters = measurement?.convertTo(DistanceUnit.METER) ?: 0.0
            return when {
                // For example, 850 m stays METER with value 850 and 1500 m becomes KILOMETER with
                // value 1.5; with convertToLowerUnit false, 850 m is shown as 0.85 km.
                convertToLowerUnit -> if (valueMeters.absoluteValue >= 1000) DistanceUnit.KILOMETER else DistanceUnit.METER
                else -> DistanceUnit.KILOMETER
            }
        }

    /**
     * Converts the distance measurement into the imperial unit and returns the value.
     * Returns null if no measurement is available.
     *
     * @return The distance in the appropriate imperial unit, or null if unavailable.
     */
    val imperialValue: Double? get() = measurement?.convertTo(imperialUnit)

    /**
     * Converts the distance measurement into the metric unit and returns the value.
     * Returns null if no measurement is available.
     *
     * @return The distance in the appropriate metric unit, or null if unavailable.
     */
    val metricValue: Double? get() = measurement?.convertTo(metricUnit)
}
