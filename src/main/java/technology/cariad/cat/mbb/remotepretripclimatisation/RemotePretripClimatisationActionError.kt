/*
 * The error codes the vehicle reports for a failed climatisation action.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import technology.cariad.cat.utility.json.IntEnum

/**
 * NO_ERROR is 0 and UNKNOWN is -1, so "no failure" and "unrecognised code" are separate entries.
 * Codes 1 to 4 share names and values with RemoteDepartureTimeActionError, and 5 to 16 belong to
 * climatisation only.
 */
enum class RemotePretripClimatisationActionError(override val value: Int) : IntEnum {
    NO_ERROR(0),
    FAILED_UNKNOWN(1),
    FAILED_TIMEOUT(2),
    FAILED_REJECTED(3),
    FAILED_SYNC_ERROR(4),
    FAILED_CLAMP_15(5),
    FAILED_EXTERNAL_POWER(6),
    FAILED_BATTERY_LOW(7),
    FAILED_NO_FUEL(8),
    FAILED_CONTROL_DEVICE(9),
    FAILED_NOT_IN_PARKING_POSITION(10),
    FAILED_CHARGE_PLUG(11),
    FAILED_BODY_SHELL(12),
    FAILED_MAX_OPERATIONS(13),
    FAILED_POWER_REDUCTION(14),
    FAILED_CHARGING_HAS_PRIORITY(15),
    FAILED_BATTERY_CONDITIONING_HAS_PRIORITY(16),
    UNKNOWN(-1)
}
