/*
 * Collapses the four honk-and-flash action states into three pending statuses: SUCCESSFUL
 * finishes, FAILED fails, and STARTED and IN_PROGRESS both stay in progress.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import technology.cariad.cat.mbb.pendingaction.PendingStatus

/**
 * Maps APIs [RemoteHonkAndFlashAction.State] to [PendingStatus]
 */
internal fun RemoteHonkAndFlashAction.State.pendingStatus() = when (this) {
    RemoteHonkAndFlashAction.State.SUCCESSFUL -> PendingStatus.FINISHED
    RemoteHonkAndFlashAction.State.FAILED -> PendingStatus.FAILED
    RemoteHonkAndFlashAction.State.STARTED,
    RemoteHonkAndFlashAction.State.IN_PROGRESS,
    -> PendingStatus.IN_PROGRESS
}
