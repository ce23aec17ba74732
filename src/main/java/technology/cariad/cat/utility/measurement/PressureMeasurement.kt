/*
 * Pressure measurement in bar, kilopascal or psi, compared and hashed in psi. convertTo returns
 * the value unchanged when the units match; otherwise it switches on the stored unit and then on
 * the target. The companion rebuilds an instance from the value and the nested unit object that
 * serialize writes.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * Measurement utility for pressure.
 */
class PressureMeasurement : Measurement<PressureUnit> {

    override val defaultUnit: PressureUnit
        get() = PressureUnit.PSI

    /**
     * @constructor Creates an instance.
     */
    constructor(value: Double, unit: PressureUnit) : super(value, unit)

    /**
     * Deserializes a JSONObject when applicable.
     */
    companion object : JSONInstantiator<PressureMeasurement> {
        override fun fromJson(jsonObject: JSONObject): PressureMeasurement {
            val value = jsonObject.getDoublePath("value")
            val unit = jsonObject.getObjectInstance("unit") { jo ->
                decodeStringEnum(PressureUnit::class, jo) as PressureUnit
            }
            return PressureMeasurement(value, unit)
        }
    }

    override fun convertTo(target: PressureUnit): Double {
        if (unit == target) {
            return value
        }

        return when (unit) {
            PressureUnit.BAR -> when (target) {
                PressureUnit.BAR -> value
                PressureUnit.KILOPASCAL -> value * 100
                // One bar is 100 kPa or 14.503773801 psi, so 2 bar gives about 29.01 psi.
                PressureUnit.PSI -> value * 14.503773801
            }
            PressureUnit.KILOPASCAL -> when (target) {
                PressureUnit.BAR -> value / 100
                PressureUnit.KILOPASCAL -> value
                // Kilopascals reach psi through bar (divide by 100, then apply the psi factor), so
                // 250 kPa gives about 36.26 psi.
                PressureUnit.PSI -> value * 14.503773801 / 100
            }
            PressureUnit.PSI -> when (target) {
                PressureUnit.BAR -> value / 14.503773801
                // Psi goes to bar first and bar then goes to kilopascal, so 29.0075 psi gives
                // about 200 kPa.
                PressureUnit.KILOPASCAL -> value * 100 / 14.503773801
                PressureUnit.PSI -> value
            }
        }
    }
}
