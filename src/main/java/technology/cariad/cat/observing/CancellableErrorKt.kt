/*
 * Cancels a proxy's loadable with the given error, either directly while suspending or without
 * waiting on the shared worker scope.
 */
package technology.cariad.cat.observing

import kotlinx.coroutines.launch

import technology.cariad.cat.utility.coroutines.WorkerScope

internal fun Loadable.Proxy.resetAsync(cancelledError: CancellableError<*>) {
    (WorkerScope.instance).launch {
        cancelLoadable(cancelledError)
    }
}

internal suspend fun Loadable.Proxy.cancelLoadable(cancelledError: CancellableError<*>) {
    loadable.cancel(cancelledError)
}
