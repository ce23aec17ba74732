/*
 * Units of time, each with the raw string that a measurement serializes as its unit's "value".
 */
package technology.cariad.cat.utility.measurement

import technology.cariad.cat.utility.json.StringEnum

enum class TimeUnit(override val value: String) : StringEnum {
    MILLISECOND("ms"),
    SECOND("s"),
    MINUTE("min"),
    HOUR("h"),
    DAY("d"),
}
