/*
 * Units of energy, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class EnergyUnit(override val value: String) : StringEnum {
    WATT_HOUR("Wh"),
    KILOWATT_HOUR("kWh"),
}
