/*
 * Units of temperature, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class TemperatureUnit(override val value: String) : StringEnum {
    CELSIUS("°C"),
    FAHRENHEIT("°F"),
    KELVIN("K"),
    DECI_KELVIN("dK"),
}
