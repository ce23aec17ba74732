/*
 * Units of electric current, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class ElectricCurrentUnit(override val value: String) : StringEnum {
    MICROAMPERES("µA"),
    MILLIAMPERES("mA"),
    AMPERES("A"),
    KILOAMPERES("kA"),
    MEGAAMPERES("MA"),
}
