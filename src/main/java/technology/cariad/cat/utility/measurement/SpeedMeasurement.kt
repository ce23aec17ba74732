/*
 * Speed measurement in km/h or mi/h, compared and hashed in km/h. The companion reads back the
 * value and the nested unit object that serialize writes. convertTo short-circuits when the units
 * match and otherwise scales by the kilometers in a mile.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * Measurement utility for speed.
 */
class SpeedMeasurement : Measurement<SpeedUnit> {

    override val defaultUnit: SpeedUnit
        get() = SpeedUnit.KM_PER_H

    /**
     * @constructor Creates an instance.
     */
    constructor(value: Double, unit: SpeedUnit) : super(value, unit)

    /**
     * Deserializes a JSONObject when applicable.
     */
    companion object : JSONInstantiator<SpeedMeasurement> {
        override fun fromJson(jsonObject: JSONObject): SpeedMeasurement {
            val value = jsonObject.getDoublePath("value")
            val unit = jsonObject.getObjectInstance("unit") { jo ->
                decodeStringEnum(SpeedUnit::class, jo) as SpeedUnit
            }

            return SpeedMeasurement(value, unit)
        }
    }

    override fun convertTo(target: SpeedUnit): Double {
        if (unit == target) {
            return value
        }
        // 100 km/h gives 100 / 1.609344 ≈ 62.14 mi/h, and 60 mi/h gives about 96.56 km/h.
        return when (unit) {
            SpeedUnit.KM_PER_H -> when (target) {
                SpeedUnit.KM_PER_H -> value
                SpeedUnit.MI_PER_H -> value / 1.609344
            }
            SpeedUnit.MI_PER_H -> when (target) {
                SpeedUnit.KM_PER_H -> value * 1.609344
                SpeedUnit.MI_PER_H -> value
            }
        }
    }

}
