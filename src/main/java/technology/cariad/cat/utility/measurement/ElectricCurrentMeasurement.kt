/*
 * Holds an electric current amount with its unit and converts it between microamperes,
 * milliamperes, amperes, kiloamperes and megaamperes. The companion builds an instance from JSON.
 * It reads the number under "value" and hands the nested "unit" object to decodeStringEnum, so the
 * JSON must carry both keys. convertTo uses a nested when over the source and target unit. Each
 * arm applies one power-of-ten factor directly, with no intermediate base unit, so each result
 * comes from a single multiply or divide.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

class ElectricCurrentMeasurement(value: Double, unit: ElectricCurrentUnit) : Measurement<ElectricCurrentUnit>(value, unit) {
    companion object : JSONInstantiator<ElectricCurrentMeasurement> {
        /**
         * Passes the nested unit object unchanged to the shared string-enum decoder, which alone
         * decides how an unmatched unit string is handled.
         */
        private fun decodeUnit(it: JSONObject): ElectricCurrentUnit {
            return decodeStringEnum(ElectricCurrentUnit::class, it) as ElectricCurrentUnit
        }

        override fun fromJson(jsonObject: JSONObject): ElectricCurrentMeasurement {
            return ElectricCurrentMeasurement(
                jsonObject.getDoublePath("value"),
                jsonObject.getObjectInstance("unit") { decodeUnit(it) }
            )
        }
    }

    override val defaultUnit: ElectricCurrentUnit
        get() = ElectricCurrentUnit.MILLIAMPERES

    /**
     * Returns the stored value expressed in target and leaves the stored value and unit as they
     * are. Example: 2.5 amperes to milliamperes takes the AMPERES arm and then the MILLIAMPERES
     * branch, giving 2.5 * 1000 = 2500.0.
     */
    override fun convertTo(target: ElectricCurrentUnit): Double {
        // Skips the table when no conversion is needed. The diagonal branches below also return
        // value, so both paths give the same result.
        if (unit == target) { return value }
        return when (unit) {
            ElectricCurrentUnit.MEGAAMPERES -> {
                when (target) {
                    ElectricCurrentUnit.MEGAAMPERES -> value
                    ElectricCurrentUnit.KILOAMPERES -> value * 1000
                    ElectricCurrentUnit.AMPERES -> value * 1000000
                    ElectricCurrentUnit.MILLIAMPERES -> value * 1000000000
                    // This factor is a Long literal because it exceeds the Int range. Multiplying
                    // it by a Double still gives a Double, so 1.0 megaampere becomes 1.0E12
                    // microamperes.
                    ElectricCurrentUnit.MICROAMPERES -> value * 1000000000000
                }
            }

            ElectricCurrentUnit.KILOAMPERES -> {
                when (target) {
                    ElectricCurrentUnit.MEGAAMPERES -> value / 1000
                    ElectricCurrentUnit.KILOAMPERES -> value
                    ElectricCurrentUnit.AMPERES -> value * 1000
                    ElectricCurrentUnit.MILLIAMPERES -> value * 1000000
                    ElectricCurrentUnit.MICROAMPERES -> value * 1000000000
                }
            }

            ElectricCurrentUnit.AMPERES -> {
                when (target) {
                    ElectricCurrentUnit.MEGAAMPERES -> value / 1000000
                    ElectricCurrentUnit.KILOAMPERES -> value / 1000
                    ElectricCurrentUnit.AMPERES -> value
                    ElectricCurrentUnit.MILLIAMPERES -> value * 1000
                    ElectricCurrentUnit.MICROAMPERES -> value * 1000000
                }
            }

            ElectricCurrentUnit.MILLIAMPERES -> {
                when (target) {
                    ElectricCurrentUnit.MEGAAMPERES -> value / 1000000000
                    ElectricCurrentUnit.KILOAMPERES -> value / 1000000
                    ElectricCurrentUnit.AMPERES -> value / 1000
                    ElectricCurrentUnit.MILLIAMPERES -> value
                    ElectricCurrentUnit.MICROAMPERES -> value * 1000
                }
            }

            ElectricCurrentUnit.MICROAMPERES -> {
                when (target) {
                    ElectricCurrentUnit.MEGAAMPERES -> value / 1000000000000
                    ElectricCurrentUnit.KILOAMPERES -> value / 1000000000
                    ElectricCurrentUnit.AMPERES -> value / 1000000
                    ElectricCurrentUnit.MILLIAMPERES -> value / 1000
                    ElectricCurrentUnit.MICROAMPERES -> value
                }
            }
        }
    }
}
