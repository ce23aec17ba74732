/*
 * Maps DistanceUnit values to localized label strings and picks the preferred distance unit from
 * the stored unit system preference. Unlike DistanceFormatter, it never chooses meters or yards
 * for small distances.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.DistanceUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.getFormattedAppString

object Distance : Measurement<DistanceUnit> {

    override fun getUnitLabel(unit: DistanceUnit): String {
        return when (unit) {
            DistanceUnit.KILOMETER -> getFormattedAppString(R.string.unit_kilometer)
            DistanceUnit.METER -> getFormattedAppString(R.string.unit_meter)
            DistanceUnit.MILE -> getFormattedAppString(R.string.unit_mile)
            DistanceUnit.YARD -> getFormattedAppString(R.string.unit_yard)
            else -> throw IllegalArgumentException("The given unit is not implemented!")
        }
    }

    override val currentUnit: DistanceUnit get() {
        // The when has no else, so it covers every UnitSystem value.
        return when (Preferences.measurementUnitSystem.value) {
            UnitSystem.METRIC -> DistanceUnit.KILOMETER
            UnitSystem.IMPERIAL -> DistanceUnit.MILE
        }
    }
}
