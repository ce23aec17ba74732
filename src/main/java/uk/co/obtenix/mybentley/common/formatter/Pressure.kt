/*
 * Supplies pressure unit labels from each PressureUnit's own value string rather than string
 * resources. It reads the current unit directly from the pressure preference, and the cast throws
 * ClassCastException if that preference holds another type.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.PressureUnit
import uk.co.obtenix.mybentley.common.preferences.Preferences

object Pressure : Measurement<PressureUnit> {

    override fun getUnitLabel(unit: PressureUnit): String {
        return when (unit) {
            PressureUnit.KILOPASCAL -> PressureUnit.KILOPASCAL.value
            PressureUnit.BAR -> PressureUnit.BAR.value
            PressureUnit.PSI -> PressureUnit.PSI.value
        }
    }

    override val currentUnit: PressureUnit get() {
        return Preferences.getPressureUnitPreference().value
    }
}
