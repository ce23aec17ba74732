/*
 * Translates a lock/unlock action state into the generic pending-action status. NOT_FOUND has no
 * counterpart and yields null.
 */
package technology.cariad.cat.mbb.remotelockunlock

import technology.cariad.cat.mbb.pendingaction.PendingStatus

fun LockUnlockAction.State.toPendingStatus() = when (this) {
    LockUnlockAction.State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
    LockUnlockAction.State.FAIL -> PendingStatus.FAILED
    LockUnlockAction.State.SUCCESSFUL -> PendingStatus.FINISHED
    LockUnlockAction.State.NOT_FOUND -> null
}
