/*
 * Maps a permission's removal state to a pending status; a null state counts as in progress, the
 * same as IN_REMOVAL.
 */
package technology.cariad.cat.mbb.mobilekey

import technology.cariad.cat.mbb.pendingaction.PendingStatus

public fun MobileKeyPermission.pendingStatus(): PendingStatus = when (removalState) {
    MobileKeyRemovalState.REMOVED -> PendingStatus.FINISHED
    MobileKeyRemovalState.REMOVAL_FAILED -> PendingStatus.FAILED
    MobileKeyRemovalState.IN_REMOVAL -> PendingStatus.IN_PROGRESS

    null -> PendingStatus.IN_PROGRESS
}
