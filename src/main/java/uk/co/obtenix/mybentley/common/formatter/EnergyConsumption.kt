/*
 * Maps EnergyConsumptionUnit values to localized labels and derives the preferred unit from two
 * preferences: the unit system and the electric consumption calculation method.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.EnergyConsumptionUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.getFormattedAppString

object EnergyConsumption : Measurement<EnergyConsumptionUnit> {

    override fun getUnitLabel(unit: EnergyConsumptionUnit): String {
        // Any unit other than these four throws IllegalArgumentException.
        return when (unit) {
            EnergyConsumptionUnit.KWH_PER_100KM -> getFormattedAppString(R.string.unit_kwh_per_100km)
            EnergyConsumptionUnit.KM_PER_KWH -> getFormattedAppString(R.string.unit_km_per_kwh)
            EnergyConsumptionUnit.KWH_PER_100MI -> getFormattedAppString(R.string.unit_kwh_per_100mi)
            EnergyConsumptionUnit.MI_PER_KWH -> getFormattedAppString(R.string.unit_mi_per_kwh)
            else -> throw IllegalArgumentException("The given unit is not implemented!")
        }
    }

    override val currentUnit: EnergyConsumptionUnit get() {
        val preferences = Preferences
        val electricConsumptionPreference = preferences.measurementElectricConsumptionCalculationMethod.value
        val unitSystem = preferences.measurementUnitSystem.value
        // The unit system chooses kilometers or miles, and the calculation method chooses the
        // direction of the ratio. For example, imperial with DISTANCE_PER_CONSUMPTION gives
        // MI_PER_KWH, and metric with CONSUMPTION_PER_DISTANCE gives KWH_PER_100KM. Any
        // combination not matched falls back to KWH_PER_100KM.
        return when {
            unitSystem.isMetric() && electricConsumptionPreference == ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE -> EnergyConsumptionUnit.KWH_PER_100KM
            unitSystem.isMetric() && electricConsumptionPreference == ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION -> EnergyConsumptionUnit.KM_PER_KWH
            unitSystem.isMetric().not() && electricConsumptionPreference == ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE -> EnergyConsumptionUnit.KWH_PER_100MI
            unitSystem.isMetric().not() && electricConsumptionPreference == ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION -> EnergyConsumptionUnit.MI_PER_KWH
            else -> EnergyConsumptionUnit.KWH_PER_100KM
        }
    }
}
