/*
 * Power measurement in watts or kilowatts, with watts as the default unit used for comparison and
 * hashing. convertTo returns the value unchanged when the units match and otherwise scales by
 * 1000. The companion rebuilds an instance from the value and unit keys that serialize writes.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * Measurement utility for power.
 */
class PowerMeasurement : Measurement<PowerUnit> {

    override val defaultUnit: PowerUnit
        get() = PowerUnit.WATT

    /**
     * @constructor Creates an instance.
     */
    constructor(value: Double, unit: PowerUnit) : super(value, unit)

    /**
     * Deserializes a JSONObject when applicable.
     */
    companion object : JSONInstantiator<PowerMeasurement> {
        override fun fromJson(jsonObject: JSONObject): PowerMeasurement {
            val value = jsonObject.getDoublePath("value")
            // The unit is read as a nested object and decoded into a PowerUnit.
            val unit = jsonObject.getObjectInstance("unit") { jo ->
                decodeStringEnum(PowerUnit::class, jo) as PowerUnit
            }

            return PowerMeasurement(value, unit)
        }
    }

    override fun convertTo(target: PowerUnit): Double {
        if (unit == target) {
            return value
        }

        // For example 2.5 kW converts to 2500 W and 2500 W converts to 2.5 kW.
        return when (unit) {
            PowerUnit.WATT -> when (target) {
                PowerUnit.KILOWATT -> value / 1000
                PowerUnit.WATT -> value
            }
            PowerUnit.KILOWATT -> when (target) {
                PowerUnit.KILOWATT -> value
                PowerUnit.WATT -> value * 1000
            }
        }
    }
}
