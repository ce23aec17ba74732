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
fun PendingActionCoordinator.removeIfPresent(action: MBBPendingAction) {
    if (allPendingActions.contains(action)) {
        clearAsync(action)
    }
}

/**
 * Forwards a tracked action to resumeAsync.
 */
fun PendingActionCoordinator.cancelIfPresent(action: MBBPendingAction) {
    if (allPendingActions.contains(action)) {
        resumeAsync(action)
    }
}
