/*
 * Holds a fuel-consumption figure in miles per US or UK gallon, kilometres per litre, or litres
 * per 100 or 1000 km. convertTo picks a helper by the stored unit and passes it the value and the
 * target. fromJson reads the numeric "value" and decodes the nested "unit" object through
 * decodeStringEnum.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

class FuelConsumptionMeasurement(
    value: Double,
    unit: FuelConsumptionUnit
) :
    Measurement<FuelConsumptionUnit>(value, unit) {

    override val defaultUnit: FuelConsumptionUnit
        get() = FuelConsumptionUnit.KILOMETER_PER_LITER

    override fun convertTo(target: FuelConsumptionUnit): Double {
        // Returns early for equal units, so the per-unit helpers below are called from here only
        // with a target different from the source.
        if (unit == target) {
            return value
        }
        // The when has no else branch and covers every constant of the enum. Adding a
        // FuelConsumptionUnit constant therefore stops compilation here until a branch for it is
        // added.
        return when (unit) {
            FuelConsumptionUnit.MILES_PER_GALLON_US -> fromMilesPerGallonUs(
                value,
                target
            )
            FuelConsumptionUnit.MILES_PER_GALLON_UK -> fromMilesPerGallonUk(
                value,
                target
            )
            FuelConsumptionUnit.KILOMETER_PER_LITER -> fromKilometerPerLiter(
                value,
                target
            )
            FuelConsumptionUnit.LITER_PER_100_KM -> fromLiterPer100Km(value, target)
            FuelConsumptionUnit.LITER_PER_1000_KM -> fromLiterPer1000Km(value, target)
        }
    }

    companion object : JSONInstantiator<FuelConsumptionMeasurement> {
        private fun decodeUnit(it: JSONObject): FuelConsumptionUnit {
            return decodeStringEnum(FuelConsumptionUnit::class, it) as FuelConsumptionUnit
        }

        override fun fromJson(jsonObject: JSONObject): FuelConsumptionMeasurement {
            return FuelConsumptionMeasurement(
                jsonObject.getDoublePath("value"),
                jsonObject.getObjectInstance("unit") { decodeUnit(it) }
            )
        }
    }
}
