/*
 * What set off the theft alarm.
 */
package technology.cariad.cat.mbb.theftalarm

import technology.cariad.cat.utility.json.StringEnum

/**
 * What set off the theft alarm. UNKNOWN is the fallback when a push names no known reason.
 */
enum class TheftAlarmReason(override val value: String) : StringEnum {
    EXTERIOR("EXTERIOR"),
    INTERIOR("INTERIOR"),
    MOVEMENT("MOVEMENT"),
    TRAILER("TRAILER"),
    UNKNOWN("UNKNOWN")
}
