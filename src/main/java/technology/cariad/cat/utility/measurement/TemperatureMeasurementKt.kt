/*
 * Converts temperatures between Celsius, deci-Kelvin (tenths of a kelvin), Fahrenheit and Kelvin,
 * with one function per source unit switching on the target. Fahrenheit always passes through
 * Celsius by way of the two linear helpers, and Kelvin and Celsius differ by the offset 273.15.
 * Deci-Kelvin input is divided by 10 and handed to the Kelvin function, so its conversions share
 * the Kelvin arithmetic.
 */
package technology.cariad.cat.utility.measurement

/**
 * Celsius to Fahrenheit value.
 *
 * @param celsiusValue Value in Celsius.
 *
 * @return Value in Fahrenheit.
 */
@JvmSynthetic
internal fun celsiusToFahrenheit(celsiusValue: Double): Double {
    // The scale factor is 1.8 and the offset is 32, so 25 °C gives 77 °F and -40 stays -40.
    return (celsiusValue * 1.8) + 32
}


/**
 * Fahrenheit to Celsius value.
 *
 * @param fahrenheitValue Value in Fahrenheit.
 *
 * @return Value in Celsius.
 */
@JvmSynthetic
internal fun fahrenheitToCelsius(fahrenheitValue: Double): Double {
    // Undoes celsiusToFahrenheit, so 77 °F gives (77 - 32) / 1.8 = 25 °C.
    return (fahrenheitValue - 32) / 1.8
}


/**
 * Converts a value assuming it is given in Celsius.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return Value converted to target unit.
 */
@JvmSynthetic
internal fun fromCelsius(value: Double, targetUnit: TemperatureUnit): Double {
    return when (targetUnit) {
        TemperatureUnit.CELSIUS -> value
        // Shifts to Kelvin and then scales to tenths, so 25 °C gives 298.15 K and then 2981.5 dK.
        TemperatureUnit.DECI_KELVIN -> (value + 273.15) * 10
        TemperatureUnit.FAHRENHEIT -> celsiusToFahrenheit(value)
        TemperatureUnit.KELVIN -> value + 273.15
    }
}


/**
 * Converts a value assuming it is given in DeciKelvin.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return Value converted to target unit.
 */
@JvmSynthetic
internal fun fromDeciKelvin(value: Double, targetUnit: TemperatureUnit): Double {
    return when (targetUnit) {
        // Each other target divides by 10 to get Kelvin and reuses fromKelvin with the same
        // target, so 2981.5 dK gives 298.15 K, 25 °C or 77 °F.
        TemperatureUnit.CELSIUS -> fromKelvin(value / 10, targetUnit)
        TemperatureUnit.DECI_KELVIN -> value
        TemperatureUnit.FAHRENHEIT -> fromKelvin(value / 10, targetUnit)
        TemperatureUnit.KELVIN -> fromKelvin(value / 10, targetUnit)
    }
}


/**
 * Converts a value assuming it is given in Fahrenheit.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return Value converted to target unit.
 */@JvmSynthetic
internal fun fromFahrenheit(value: Double, targetUnit: TemperatureUnit): Double {
    return when (targetUnit) {
        TemperatureUnit.CELSIUS -> fahrenheitToCelsius(value)
        // Fahrenheit reaches the Kelvin units through Celsius, so 32 °F gives 0 °C, 273.15 K and
        // 2731.5 dK.
        TemperatureUnit.DECI_KELVIN -> (fahrenheitToCelsius(value) + 273.15) * 10
        TemperatureUnit.FAHRENHEIT -> value
        TemperatureUnit.KELVIN -> fahrenheitToCelsius(value) + 273.15
    }
}


/**
 * Converts a value assuming it is given in Kelvin.
 *
 * @param value Value to convert.
 * @param targetUnit Target unit.
 *
 * @return Value converted to target unit.
 */
@JvmSynthetic
internal fun fromKelvin(value: Double, targetUnit: TemperatureUnit): Double {
    return when (targetUnit) {
        TemperatureUnit.CELSIUS -> value - 273.15
        TemperatureUnit.DECI_KELVIN -> value * 10
        // Kelvin goes to Celsius first and then through celsiusToFahrenheit, so 273.15 K gives 32
        // °F.
        TemperatureUnit.FAHRENHEIT -> celsiusToFahrenheit(value - 273.15)
        TemperatureUnit.KELVIN -> value
    }
}
