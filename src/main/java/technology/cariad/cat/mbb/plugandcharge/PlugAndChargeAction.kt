/*
 * Maps a plug-and-charge action status to an action error and to the shared pending status.
 */
package technology.cariad.cat.mbb.plugandcharge

import technology.cariad.cat.mbb.pendingaction.PendingStatus

fun PlugAndChargeAction.Status.toError() = when (this) {
    PlugAndChargeAction.Status.FAILED -> PlugAndChargeAction.Error.FAILURE_IN_VEHICLE
    PlugAndChargeAction.Status.UNFETCHED -> PlugAndChargeAction.Error.VEHICLE_UNREACHABLE
    else -> null
}

/**
 * A missing status counts as still in progress. FAILED and UNFETCHED, the only statuses that get
 * an error from toError, both end as FAILED.
 */
fun PlugAndChargeAction.Status?.toPendingStatus() = when (this) {
    null -> PendingStatus.IN_PROGRESS
    PlugAndChargeAction.Status.FAILED -> PendingStatus.FAILED
    PlugAndChargeAction.Status.UNFETCHED -> PendingStatus.FAILED
    PlugAndChargeAction.Status.SUCCESS -> PendingStatus.FINISHED
    PlugAndChargeAction.Status.PENDING -> PendingStatus.IN_PROGRESS
}
