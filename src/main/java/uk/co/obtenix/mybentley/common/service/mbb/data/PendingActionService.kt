/*
 * Coordinator helpers that act on an action only if allPendingActions contains it, and otherwise
 * do nothing.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.clearAsync
import technology.cariad.cat.mbb.pendingaction.resumeAsync

/**
 * Clears a tracked action asynchronously.
 */
@Suppress("UNCHECKED_CAST")
fun <T : MBBPendingAction> PendingActionCoordinator<T>.removeIfPresent(action: MBBPendingAction) {
    if (allPendingActions.contains(action)) {
        clearAsync(action as T)
    }
}

/**
 * Forwards a tracked action to resumeAsync.
 */
@Suppress("UNCHECKED_CAST")
fun <T : MBBPendingAction> PendingActionCoordinator<T>.cancelIfPresent(action: MBBPendingAction) {
    if (allPendingActions.contains(action)) {
        resumeAsync(action as T)
    }
}
