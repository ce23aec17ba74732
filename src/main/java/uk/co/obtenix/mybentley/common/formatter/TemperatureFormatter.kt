/*
 * Formats temperatures for DecimalFormatter by storing the constructor number as a measurement in
 * the temperature unit preferred at construction. Each read then converts it to whatever unit
 * Preferences holds at that moment.
 */
package uk.co.obtenix.mybentley.common.formatter

import technology.cariad.cat.utility.measurement.TemperatureMeasurement
import technology.cariad.cat.utility.measurement.TemperatureUnit
import uk.co.obtenix.mybentley.common.preferences.Preferences

public class TemperatureFormatter(
    value: Double,
) : DecimalFormatter<TemperatureUnit>() {

    override val value: Double?
        get() = measurement?.convertTo(targetUnit)

    override val targetUnit: TemperatureUnit
        get() = Preferences.measurementTemperatureUnit.value

    override fun formatUnit(targetUnit: TemperatureUnit): String =
        when (targetUnit) {
            // The symbols are fixed text rather than resources, and any other TemperatureUnit
            // makes formatUnit throw.
            TemperatureUnit.CELSIUS -> "°C"
            TemperatureUnit.FAHRENHEIT -> "°F"
            else -> throw IllegalArgumentException("getFormattedUnit(): The given TemperatureUnit is not implemented!")
        }

    public companion object

    val measurement: TemperatureMeasurement? = TemperatureMeasurement(value, targetUnit)

}
