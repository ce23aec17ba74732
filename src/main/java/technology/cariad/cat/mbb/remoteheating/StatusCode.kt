/*
 * The climatisation status codes of the auxiliary heater report.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.utility.json.IntEnum

enum class StatusCode(override val value: Int) : IntEnum {
    NORMAL(0),
    ERROR(1),
    FAILED_IGNITION_ON(2),
    FAILED_BATTERY_LEVEL_LOW(3),
    FAILED_FUEL_LEVEL_LOW(4),
    FAILED_CONTROL_DEVICE_ERROR(5),
    UNKNOWN(-1)
}
