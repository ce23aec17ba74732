/*
 * Units of pressure, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class PressureUnit(override val value: String) : StringEnum {
    BAR("bar"),
    KILOPASCAL("kPa"),
    PSI("psi"),
}
