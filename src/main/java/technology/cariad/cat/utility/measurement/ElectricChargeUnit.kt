/*
 * Units of electric charge, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class ElectricChargeUnit(override val value: String) : StringEnum {
    COULOMBS("C"),
    MICROAMPERE_HOURS("µAh"),
    MILLIAMPERE_HOURS("mAh"),
    AMPERE_HOURS("Ah"),
    KILOAMPERE_HOURS("kAh"),
    MEGAAMPERE_HOURS("MAh"),
}
