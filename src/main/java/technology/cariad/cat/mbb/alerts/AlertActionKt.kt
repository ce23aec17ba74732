/*
 * Maps an alert action's state to the generic pending status: `PENDING` and `RESYNC` are still in
 * progress, `ERROR` fails, `ACKNOWLEDGED` finishes.
 */
package technology.cariad.cat.mbb.alerts

import technology.cariad.cat.mbb.pendingaction.PendingStatus

internal fun AlertAction.State.toPendingStatus(): PendingStatus {
    return when (this) {
        AlertAction.State.PENDING -> PendingStatus.IN_PROGRESS
        AlertAction.State.RESYNC -> PendingStatus.IN_PROGRESS
        AlertAction.State.ERROR -> PendingStatus.FAILED
        AlertAction.State.ACKNOWLEDGED -> PendingStatus.FINISHED
    }
}
