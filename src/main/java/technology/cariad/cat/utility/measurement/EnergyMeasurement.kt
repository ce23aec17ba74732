/*
 * Holds an energy amount in kilowatt-hours or watt-hours and converts between the two by a factor
 * of 1000. It is built from JSON with a numeric "value" and a nested "unit" object that
 * decodeStringEnum turns into the enum.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

class EnergyMeasurement(value: Double, unit: EnergyUnit) : Measurement<EnergyUnit>(value, unit) {
    companion object : JSONInstantiator<EnergyMeasurement> {
        private fun decodeUnit(it: JSONObject): EnergyUnit {
            return decodeStringEnum(EnergyUnit::class, it) as EnergyUnit
        }

        override fun fromJson(jsonObject: JSONObject): EnergyMeasurement {
            return EnergyMeasurement(
                jsonObject.getDoublePath("value"),
                jsonObject.getObjectInstance("unit") { decodeUnit(it) }
            )
        }
    }
    /**
     * Set on every instance to kilowatt-hours, whatever unit the constructor received, and
     * returned by getDefaultUnit.
     */
    val baseUnit: EnergyUnit = EnergyUnit.KILOWATT_HOUR

    override val defaultUnit: EnergyUnit
        get() = baseUnit

    /**
     * There is no early return for equal units here. The matching diagonal branch returns value
     * instead. Example: 1500 watt-hours to kilowatt-hours gives 1500 / 1000 = 1.5.
     */
    override fun convertTo(target: EnergyUnit): Double {
        return when (unit) {
            EnergyUnit.KILOWATT_HOUR -> {
                when (target) {
                    EnergyUnit.KILOWATT_HOUR -> value
                    EnergyUnit.WATT_HOUR -> value * 1000
                }
            }
            EnergyUnit.WATT_HOUR -> {
                when (target) {
                    EnergyUnit.WATT_HOUR -> value
                    EnergyUnit.KILOWATT_HOUR -> value / 1000
                }
            }
        }
    }

}
