/*
 * Units of volume, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class VolumeUnit(override val value: String) : StringEnum {
    MILLILITER("ml"),
    CENTILITER("cl"),
    DECILITER("dl"),
    LITER("l"),
    HECTOLITER("hl"),
    CUBIC_MILLIMETER("mm^3"),
    CUBIC_CENTIMETER("cm^3"),
    CUBIC_DECIMETER("dm^3"),
    CUBIC_METER("m^3"),
    GALLON_US("gal US"),
    GALLON_UK("gal UK"),
}
