/*
 * Chooses the speed unit to show from the unit-system preference and gives a localized label for
 * each speed unit.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.SpeedUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.getString

public object Speed : Measurement<SpeedUnit> {

    /**
     * Read on every access, so METRIC gives KM_PER_H and IMPERIAL gives MI_PER_H as soon as the
     * preference changes.
     */
    override val currentUnit: SpeedUnit
        get() =
            when (Preferences.measurementUnitSystem.value) {
                UnitSystem.METRIC -> SpeedUnit.KM_PER_H
                UnitSystem.IMPERIAL -> SpeedUnit.MI_PER_H
            }

    override fun getUnitLabel(unit: SpeedUnit): String =
        when (unit) {
            SpeedUnit.KM_PER_H -> getString(R.string.unit_km_per_h)
            SpeedUnit.MI_PER_H -> getString(R.string.unit_mi_per_h)
        }

}
