/*
 * Fire-and-forget wrappers that launch a coordinator's clear or resume call on the shared worker
 * scope, so the caller returns before that call completes.
 */
package technology.cariad.cat.mbb.pendingaction

import kotlinx.coroutines.launch
import technology.cariad.cat.utility.coroutines.WorkerScope

fun <T : PendingAction<*, *>> PendingActionCoordinator<T>.clearAsync(
    action: T
) {
    WorkerScope.launch {
        clear(action)
    }
}

fun <T : PendingAction<*, *>> PendingActionCoordinator<T>.resumeAsync(
    action: T
) {
    WorkerScope.launch {
        resume(action)
    }
}
