/*
 * Reduces a target temperature to one Double, taking celsiusValue directly or deriving it from
 * fahrenheitValue.
 */
package technology.cariad.cat.connectedvehicle

fun TargetTemperature.celsius(): Double {
    return when (this.unit) {
        TargetTemperature.TargetTemperatureUnit.CELSIUS -> this.celsiusValue
        TargetTemperature.TargetTemperatureUnit.FAHRENHEIT -> {
            // Each unit of fahrenheitValue adds 0.5 from an offset, so 3 gives (2 × 0.5) + 15.5 =
            // 16.5.
            val fh = this.fahrenheitValue
            ((fh - 1) * 0.5) + 15.5
        }
    }
}
