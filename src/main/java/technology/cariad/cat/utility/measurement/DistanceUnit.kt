/*
 * Units of distance, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class DistanceUnit(override val value: String) : StringEnum {
    KILOMETER("km"),
    METER("m"),
    CENTIMETER("cm"),
    MILE("mi"),
    YARD("yd"),
    FEET("ft"),
    INCH("in"),
}
