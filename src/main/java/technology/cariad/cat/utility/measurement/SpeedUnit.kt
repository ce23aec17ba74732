/*
 * Units of speed, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class SpeedUnit(override val value: String) : StringEnum {
    KM_PER_H("km/h"),
    MI_PER_H("mph"),
}
