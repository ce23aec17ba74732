/*
 * Holds a target climatisation temperature as a value plus a unit and converts it between Celsius,
 * Fahrenheit, Kelvin and deci-Kelvin. convertTo dispatches on the stored unit to one of four
 * companion converters, and each converter switches on the target unit, so every pair of units has
 * its own formula. The companion also builds an instance from JSON, taking the number from "value"
 * and the unit from a string enum under "unit".
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getDoublePath
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.decodeStringEnum
import technology.cariad.cat.utility.measurement.Measurement
import technology.cariad.cat.utility.measurement.TemperatureUnit

class TargetTemperatureMeasurement(
    value: Double,
    unit: TemperatureUnit
) : Measurement<TemperatureUnit>(value, unit) {

    override val defaultUnit = TemperatureUnit.CELSIUS

    /**
     * The stored unit picks the converter and the target picks the formula, and a same-unit
     * conversion returns the value unchanged.
     */
    override fun convertTo(target: TemperatureUnit) = when (unit) {
        TemperatureUnit.CELSIUS -> convertFromCelsius(value, target)
        TemperatureUnit.DECI_KELVIN -> convertFromDeciKelvin(value, target)
        TemperatureUnit.FAHRENHEIT -> convertFromFahrenheit(value, target)
        TemperatureUnit.KELVIN -> convertFromKelvin(value, target)
    }

    // Deci-Kelvin conversions use an offset of 273 instead of 273.15
    companion object : JSONInstantiator<TargetTemperatureMeasurement> {

        private fun decodeUnit(jsonObject: JSONObject) = jsonObject.decodeStringEnum<TemperatureUnit>()

        fun convertFromCelsius(value: Double, targetUnit: TemperatureUnit) = when (targetUnit) {
            TemperatureUnit.CELSIUS -> value
            // For example, 21 °C becomes (21 + 273) * 10 = 2940 deci-Kelvin, while the Kelvin
            // branch uses 273.15 and gives 294.15.
            TemperatureUnit.DECI_KELVIN -> (value + 273) * 10
            TemperatureUnit.FAHRENHEIT -> celsiusToFahrenheit(value)
            TemperatureUnit.KELVIN -> value + 273.15
        }

        fun celsiusToFahrenheit(celsiusValue: Double) = celsiusValue * 1.8 + 32

        fun convertFromDeciKelvin(value: Double, targetUnit: TemperatureUnit) = when (targetUnit) {
            TemperatureUnit.CELSIUS -> (value / 10) - 273
            TemperatureUnit.DECI_KELVIN -> value
            // This is the exact inverse of the Fahrenheit-to-deci-Kelvin formula below: 2940 goes
            // to (2940 - 2730) / 5 + 28 = 70, and 70 goes back to (70 - 28) * 5 + 2730 = 2940.
            TemperatureUnit.FAHRENHEIT -> ((value - 2730) / 5) + 28
            // This branch scales rather than offsets: 2730 deci-Kelvin becomes 2730 / 10 / 273 *
            // 273.15 = 273.15 K, and the Kelvin-to-deci-Kelvin branch below reverses it.
            TemperatureUnit.KELVIN -> (value / 10 / 273) * 273.15
        }

        fun convertFromFahrenheit(value: Double, targetUnit: TemperatureUnit) = when (targetUnit) {
            TemperatureUnit.CELSIUS -> fahrenheitToCelsius(value)
            TemperatureUnit.DECI_KELVIN -> ((value - 28) * 5) + 2730
            TemperatureUnit.FAHRENHEIT -> value
            TemperatureUnit.KELVIN -> fahrenheitToCelsius(value) + 273.15
        }

        /**
         * With this formula, 32 °F gives 0 °C and 212 °F gives 100 °C.
         */
        fun fahrenheitToCelsius(fahrenheitValue: Double) = (fahrenheitValue - 32) / 1.8

        fun convertFromKelvin(value: Double, targetUnit: TemperatureUnit) = when (targetUnit) {
            TemperatureUnit.CELSIUS -> value - 273.15
            TemperatureUnit.DECI_KELVIN -> (value * 10 / 273.15) * 273
            TemperatureUnit.FAHRENHEIT -> celsiusToFahrenheit(value - 273.15)
            TemperatureUnit.KELVIN -> value
        }

        /**
         * The unit object under "unit" is read with an empty path array and handed to decodeUnit.
         */
        override fun fromJson(jsonObject: JSONObject) = TargetTemperatureMeasurement(
            value = jsonObject.getDoublePath("value"),
            unit = jsonObject.getObjectInstance("unit", instantiate = ::decodeUnit)
        )
    }
}
