/*
 * A climatisation target temperature as the vehicle holds it, in the unit shown in the car, and
 * its reduction to one Double, taking celsiusValue directly or deriving it from fahrenheitValue,
 * which counts the car's Fahrenheit steps.
 */
package technology.cariad.cat.connectedvehicle

data class TargetTemperature(
    val unit: TargetTemperatureUnit,
    val celsiusValue: Double,
    val fahrenheitValue: Int
) {
    enum class TargetTemperatureUnit { CELSIUS, FAHRENHEIT }
}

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
