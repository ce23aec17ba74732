/*
 * Units of electric energy consumption, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class EnergyConsumptionUnit(override val value: String) : StringEnum {
    KWH_PER_100KM("kWh/100km"),
    KWH_PER_1000KM("kWh/1000km"),
    KWH_PER_100MI("kWh/100mi"),
    KWH_PER_MI("kWh/mi"),
    KM_PER_KWH("km/kWh"),
    MI_PER_KWH("mi/kWh"),
}
