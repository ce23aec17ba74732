/*
 * The error codes the vehicle reports for a failed departure timer action.
 */
package technology.cariad.cat.mbb.remotedeparturetime

import technology.cariad.cat.utility.json.IntEnum

enum class RemoteDepartureTimeActionError(override val value: Int) : IntEnum {
    FAILED_UNKNOWN(1),
    FAILED_TIMEOUT(2),
    FAILED_REJECTED(3),
    FAILED_SYNC_ERROR(4),
    UNKNOWN(0)
}
