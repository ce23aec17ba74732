/*
 * Units of fuel consumption, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class FuelConsumptionUnit(override val value: String) : StringEnum {
    LITER_PER_100_KM("l/100km"),
    LITER_PER_1000_KM("l/1000km"),
    KILOMETER_PER_LITER("km/l"),
    MILES_PER_GALLON_US("mpg US"),
    MILES_PER_GALLON_UK("mpg UK"),
}
