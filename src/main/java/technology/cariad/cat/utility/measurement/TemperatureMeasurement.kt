/*
 * Temperature measurement in Celsius, deci-Kelvin, Fahrenheit or Kelvin, compared and hashed in
 * Celsius. The companion rebuilds an instance from the value and the nested unit object. convertTo
 * picks the conversion function for the stored unit and passes the target on to it.
 */
package technology.cariad.cat.utility.measurement

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * Measurement utility for temperatures.
 */
class TemperatureMeasurement : Measurement<TemperatureUnit> {

    override val defaultUnit: TemperatureUnit
        get() = TemperatureUnit.CELSIUS

    /**
     * @constructor Creates an instance.
     */
    constructor(value: Double, unit: TemperatureUnit) : super(value, unit)

    /**
     * Deserializes a JSONObject when applicable.
     */
    companion object : JSONInstantiator<TemperatureMeasurement> {
        override fun fromJson(jsonObject: JSONObject): TemperatureMeasurement {
            val value = jsonObject.getDoublePath("value")
            val unit = jsonObject.getObjectInstance("unit") { jo ->
                decodeStringEnum(TemperatureUnit::class, jo) as TemperatureUnit
            }

            return TemperatureMeasurement(value, unit)
        }
    }

    override fun convertTo(target: TemperatureUnit): Double =
        if (unit == target) {
            value
        } else {
            // Each from-function covers every target, including its own unit, so this dispatch
            // only has to choose by source: converting 77 °F to Celsius runs fromFahrenheit and
            // gives 25.
            when (unit) {
                TemperatureUnit.CELSIUS -> fromCelsius(value, target)
                TemperatureUnit.DECI_KELVIN -> fromDeciKelvin(value, target)
                TemperatureUnit.FAHRENHEIT -> fromFahrenheit(value, target)
                TemperatureUnit.KELVIN -> fromKelvin(value, target)
            }
        }
}
