/*
 * Maps car finder action states onto the shared pending-action statuses.
 */
package technology.cariad.cat.mbb.carfinder

import technology.cariad.cat.mbb.pendingaction.PendingStatus

/**
 * NOT_FOUND gives null, meaning no pending status. The when must cover every State, so any new
 * constant needs a mapping here.
 */
fun CarFinderAction.State.toPendingStatus(): PendingStatus? =
    when (this) {
        CarFinderAction.State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
        CarFinderAction.State.SUCCESSFUL -> PendingStatus.FINISHED
        CarFinderAction.State.FAIL -> PendingStatus.FAILED
        CarFinderAction.State.NOT_FOUND -> null
    }
