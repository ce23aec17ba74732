/*
 * The open state of a door, window or lid in a status report. Each value is its ordinal.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.utility.json.IntEnum

enum class OpenStatus(override val value: Int) : IntEnum {
    INVALID(0),
    NOT_SUPPORTED(1),
    OPEN(2),
    CLOSED(3)
}
