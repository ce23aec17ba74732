/*
 * How trustworthy a reported position is: measured now, or the last one known.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.utility.json.StringEnum

enum class Trueness(override val value: String) : StringEnum {
    TRUE("true"),
    LAST_KNOWN("lastKnown"),
    UNKNOWN("unknown")
}
