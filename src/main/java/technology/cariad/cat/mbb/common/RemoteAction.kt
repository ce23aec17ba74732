/*
 * Collapses each remote action state into one of three pending statuses, where only fetched or
 * queued actions count as still running and delayed, unfetched or cancelled ones count as failed.
 */
package technology.cariad.cat.mbb.common

import technology.cariad.cat.mbb.pendingaction.PendingStatus

/**
 * Maps RemoteAction.State to a PendingStatus.
 */
internal fun RemoteAction.State.pendingStatus(): PendingStatus {
    // A when used as a value must cover every state, so a new state will not compile until it is
    // mapped here.
    return when (this) {
        RemoteAction.State.SUCCEEDED, RemoteAction.State.SUCCEEDED_DELAYED -> PendingStatus.FINISHED

        RemoteAction.State.FETCHED, RemoteAction.State.QUEUED -> PendingStatus.IN_PROGRESS

        RemoteAction.State.FAILED, RemoteAction.State.FAILED_DELAYED,
            RemoteAction.State.ERROR, RemoteAction.State.UNFETCHED,
            RemoteAction.State.CANCELLED, RemoteAction.State.DELAYED -> PendingStatus.FAILED
    }
}
