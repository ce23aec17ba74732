/*
 * Units of power, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class PowerUnit(override val value: String) : StringEnum {
    WATT("W"),
    KILOWATT("kW"),
}
