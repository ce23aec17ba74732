/*
 * Units of electric potential difference, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class ElectricPotentialDifferenceUnit(override val value: String) : StringEnum {
    MICROVOLTS("µV"),
    MILLIVOLTS("mV"),
    VOLTS("V"),
    KILOVOLTS("kV"),
    MEGAVOLTS("MV"),
}
