/*
 * The parking brake state of a status report.
 */
package technology.cariad.cat.mbb.status

import technology.cariad.cat.utility.json.IntEnum

enum class ParkingBrakeStatusType(override val value: Int) : IntEnum {
    INACTIVE(0),
    ACTIVE(1),
    INVALID(2)
}
