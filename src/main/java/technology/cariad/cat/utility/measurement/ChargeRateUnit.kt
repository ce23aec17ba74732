/*
 * Units of charge rate, the range gained per time charging, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class ChargeRateUnit(override val value: String) : StringEnum {
    KILOMETERS_PER_HOUR("km/h"),
    KILOMETERS_PER_MINUTE("km/min"),
    MILES_PER_HOUR("mi/h"),
    MILES_PER_MINUTE("mi/min"),
}
