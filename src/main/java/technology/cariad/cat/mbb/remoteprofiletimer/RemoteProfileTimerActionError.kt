/*
 * The error codes the vehicle reports for a failed profile timer action.
 */
package technology.cariad.cat.mbb.remoteprofiletimer

import technology.cariad.cat.utility.json.IntEnum

enum class RemoteProfileTimerActionError(override val value: Int) : IntEnum {
    FAILED_UNKNOWN(1),
    FAILED_TIMEOUT(2),
    FAILED_REJECTED(3),
    FAILED_SYNC_ERROR(4)
}
