/*
 * Holds a voltage amount with its unit and converts it between microvolts, millivolts, volts,
 * kilovolts and megavolts. fromJson reads the numeric "value" and passes the nested "unit" object
 * to decodeStringEnum through getObjectInstance, so both keys must be present. convertTo checks
 * for equal units first and otherwise looks up a fixed power-of-ten factor in a nested when keyed
 * by source, then target. No common base unit is used. The same value and unit are read on every
 * call and never changed, so conversions can be repeated freely.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

class ElectricPotentialDifferenceMeasurement(value: Double, unit: ElectricPotentialDifferenceUnit) : Measurement<ElectricPotentialDifferenceUnit>(value, unit) {
    companion object : JSONInstantiator<ElectricPotentialDifferenceMeasurement> {
        private fun decodeUnit(it: JSONObject): ElectricPotentialDifferenceUnit {
            return decodeStringEnum(ElectricPotentialDifferenceUnit::class, it) as ElectricPotentialDifferenceUnit
        }

        override fun fromJson(jsonObject: JSONObject): ElectricPotentialDifferenceMeasurement {
            return ElectricPotentialDifferenceMeasurement(
                jsonObject.getDoublePath("value"),
                jsonObject.getObjectInstance("unit") { decodeUnit(it) }
            )
        }
    }

    /**
     * Returns a fixed unit that does not depend on the stored unit, and does not convert value.
     */
    override val defaultUnit: ElectricPotentialDifferenceUnit
        get() = ElectricPotentialDifferenceUnit.MILLIVOLTS

    /**
     * Example: 3.3 volts to millivolts takes the VOLTS arm and the MILLIVOLTS branch, giving 3.3 *
     * 1000 = 3300.0. The reverse direction divides by the same factor.
     */
    override fun convertTo(target: ElectricPotentialDifferenceUnit): Double {
        if (unit == target) { return value }
        return when (unit) {
            // Each arm divides when moving to a larger unit and multiplies when moving to a
            // smaller one. Every row is the inverse of the matching column, so converting there
            // and back returns the start value up to floating-point rounding.
            ElectricPotentialDifferenceUnit.MICROVOLTS -> {
                when (target) {
                    ElectricPotentialDifferenceUnit.MICROVOLTS -> value
                    ElectricPotentialDifferenceUnit.MILLIVOLTS -> value / 1000
                    ElectricPotentialDifferenceUnit.VOLTS -> value / 1000000
                    ElectricPotentialDifferenceUnit.KILOVOLTS -> value / 1000000000
                    // Example: 5.0E6 microvolts to megavolts gives 5.0E6 / 1.0E12 = 5.0E-6. The
                    // divisor is a Long literal, and the result stays Double.
                    ElectricPotentialDifferenceUnit.MEGAVOLTS -> value / 1000000000000
                }
            }

            ElectricPotentialDifferenceUnit.MILLIVOLTS -> {
                when (target) {
                    ElectricPotentialDifferenceUnit.MICROVOLTS -> value * 1000
                    ElectricPotentialDifferenceUnit.MILLIVOLTS -> value
                    ElectricPotentialDifferenceUnit.VOLTS -> value / 1000
                    ElectricPotentialDifferenceUnit.KILOVOLTS -> value / 1000000
                    ElectricPotentialDifferenceUnit.MEGAVOLTS -> value / 1000000000
                }
            }

            ElectricPotentialDifferenceUnit.VOLTS -> {
                when (target) {
                    ElectricPotentialDifferenceUnit.MICROVOLTS -> value * 1000000
                    ElectricPotentialDifferenceUnit.MILLIVOLTS -> value * 1000
                    ElectricPotentialDifferenceUnit.VOLTS -> value
                    ElectricPotentialDifferenceUnit.KILOVOLTS -> value / 1000
                    ElectricPotentialDifferenceUnit.MEGAVOLTS -> value / 1000000
                }
            }

            ElectricPotentialDifferenceUnit.KILOVOLTS -> {
                when (target) {
                    ElectricPotentialDifferenceUnit.MICROVOLTS -> value * 1000000000
                    ElectricPotentialDifferenceUnit.MILLIVOLTS -> value * 1000000
                    ElectricPotentialDifferenceUnit.VOLTS -> value * 1000
                    ElectricPotentialDifferenceUnit.KILOVOLTS -> value
                    ElectricPotentialDifferenceUnit.MEGAVOLTS -> value / 1000
                }
            }

            ElectricPotentialDifferenceUnit.MEGAVOLTS -> {
                when (target) {
                    ElectricPotentialDifferenceUnit.MICROVOLTS -> value * 1000000000000
                    ElectricPotentialDifferenceUnit.MILLIVOLTS -> value * 1000000000
                    ElectricPotentialDifferenceUnit.VOLTS -> value * 1000000
                    ElectricPotentialDifferenceUnit.KILOVOLTS -> value * 1000
                    ElectricPotentialDifferenceUnit.MEGAVOLTS -> value
                }
            }
        }
    }

}
