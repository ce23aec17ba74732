/*
 * Fire-and-forget wrappers that launch a coordinator's clear or resume call on the shared worker
 * scope, so the caller returns before that call completes.
 */
package technology.cariad.cat.mbb.pendingaction

import kotlinx.coroutines.launch
import technology.cariad.cat.utility.coroutines.WorkerScope

fun <T : PendingAction<P, E>, P : Any, E> PendingActionCoordinator<T, P, E>.clearAsync(
    action: T
) {
    WorkerScope.instance.launch {
        clearPendingAction(action)
    }
}

fun <T : PendingAction<P, E>, P : Any, E> PendingActionCoordinator<T, P, E>.resumeAsync(
    action: T
) {
    WorkerScope.instance.launch {
        resume(action)
    }
}
