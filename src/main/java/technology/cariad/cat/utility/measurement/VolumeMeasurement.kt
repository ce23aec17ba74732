/*
 * Volume measurement that is decoded from JSON and converted between units. fromJson reads the
 * numeric value and a nested unit object. convertTo goes through milliliters as a common pivot,
 * using the helpers beside this class, so any unit reaches any other in two steps.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectPath
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

class VolumeMeasurement(
    value: Double,
    unit: VolumeUnit
) : Measurement<VolumeUnit>(value, unit) {

    companion object : JSONInstantiator<VolumeMeasurement> {
        override fun fromJson(jsonObject: JSONObject): VolumeMeasurement {
            val unitJson = jsonObject.getObjectPath("unit")
            // The raw string "ml^3" is matched here before generic enum decoding and mapped to
            // CUBIC_MILLIMETER; every other unit string goes to decodeStringEnum.
            val volumeUnit = if (unitJson.getStringPath("value") == "ml^3") {
                VolumeUnit.CUBIC_MILLIMETER
            } else {
                decodeStringEnum(VolumeUnit::class, unitJson) as VolumeUnit
            }

            return VolumeMeasurement(
                jsonObject.getDoublePath("value"),
                volumeUnit
            )
        }
    }

    override val defaultUnit: VolumeUnit
        get() = VolumeUnit.MILLILITER

    override fun convertTo(target: VolumeUnit): Double {
        // An unchanged unit returns the stored value exactly, with no rounding from the two-step
        // conversion.
        if (target == unit) return value

        // Example: 2 LITER to CENTILITER gives 2 * 1000 = 2000 ml, then 2000 / 10 = 200.
        val milliliters = toMilliliters(value, unit)
        return fromMilliliters(milliliters, target)
    }
}
