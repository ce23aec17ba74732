/*
 * Maps FuelConsumptionUnit values to localized labels and derives the preferred unit from three
 * preferences: the unit system, the fuel consumption calculation method and the gallon unit.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.FuelConsumptionUnit
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.preferences.Preferences
import uk.co.obtenix.mybentley.util.kotlin.getFormattedAppString

object FuelConsumption : Measurement<FuelConsumptionUnit> {

    override fun getUnitLabel(unit: FuelConsumptionUnit): String {
        // Any unit other than these four throws IllegalArgumentException.
        return when (unit) {
            FuelConsumptionUnit.LITER_PER_100_KM -> getFormattedAppString(R.string.unit_liter_per_100km)
            FuelConsumptionUnit.KILOMETER_PER_LITER -> getFormattedAppString(R.string.unit_km_per_liter)
            FuelConsumptionUnit.MILES_PER_GALLON_US -> getFormattedAppString(R.string.unit_mpg_us)
            FuelConsumptionUnit.MILES_PER_GALLON_UK -> getFormattedAppString(R.string.unit_mpg_uk)
            else -> throw IllegalArgumentException("The given unit is not implemented!")
        }
    }

    override val currentUnit: FuelConsumptionUnit get() {
        val preferences = Preferences
        val fuelConsumptionPreference = preferences.measurementFuelConsumptionCalculationMethod.value
        val fuelGallonPreference = preferences.measurementGallonUnit.value
        val unitSystem = preferences.measurementUnitSystem.value
        // Metric units follow the calculation method, while imperial units follow only the gallon
        // preference. So imperial with CONSUMPTION_PER_DISTANCE and UK_GALLON still gives
        // MILES_PER_GALLON_UK. Any combination not matched falls back to LITER_PER_100_KM.
        return when {
            unitSystem.isMetric() && fuelConsumptionPreference == ConsumptionCalculationMethod.CONSUMPTION_PER_DISTANCE -> FuelConsumptionUnit.LITER_PER_100_KM
            unitSystem.isMetric() && fuelConsumptionPreference == ConsumptionCalculationMethod.DISTANCE_PER_CONSUMPTION -> FuelConsumptionUnit.KILOMETER_PER_LITER
            unitSystem.isMetric().not() && fuelGallonPreference == GallonUnit.US_GALLON -> FuelConsumptionUnit.MILES_PER_GALLON_US
            unitSystem.isMetric().not() && fuelGallonPreference == GallonUnit.UK_GALLON -> FuelConsumptionUnit.MILES_PER_GALLON_UK
            else -> FuelConsumptionUnit.LITER_PER_100_KM
        }
    }


}
