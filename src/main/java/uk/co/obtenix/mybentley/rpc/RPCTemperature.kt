/*
 * Supplies the climatisation temperature range, default value and step count for the user's
 * preferred unit. The unit is read from Preferences on every call. Fahrenheit gets its own values,
 * and every other unit falls back to the Celsius values.
 */
package uk.co.obtenix.mybentley.rpc

import technology.cariad.cat.utility.measurement.TemperatureUnit

import uk.co.obtenix.mybentley.common.preferences.Preferences

object RPCTemperature {

    /**
     * Get the temperature range based on the user's temperature unit preference
     */
    fun getTemperatureRange(): ClosedFloatingPointRange<Float> {
        // Reads the preference on each call, so the results always match the unit set at call
        // time.
        return when (getTemperatureUnit()) {
            TemperatureUnit.FAHRENHEIT -> 60f..80f
            else -> 16f..26f
        }
    }

    /**
     * Get the default temperature based on the user's temperature unit preference
     */
    fun getDefaultTemperature(): Float {
        return when (getTemperatureUnit()) {
            // The default lies inside the matching range: 72 within 60..80, and 22 within 16..26.
            TemperatureUnit.FAHRENHEIT -> 72f
            else -> 22f
        }
    }

    /**
     * Get the number of temperature steps
     */
    fun getTemperatureSteps(): Int {
        return when (getTemperatureUnit()) {
            TemperatureUnit.FAHRENHEIT -> 19
            else -> 9
        }
    }

    /**
     * Get the current temperature unit from user preferences
     */
    fun getTemperatureUnit(): TemperatureUnit = Preferences.measurementTemperatureUnit.value
}
