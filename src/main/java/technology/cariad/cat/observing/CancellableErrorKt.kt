/*
 * Cancels a proxy's loadable with the given error, either directly while suspending or without
 * waiting on the shared worker scope.
 */
package technology.cariad.cat.observing

import kotlinx.coroutines.launch

import technology.cariad.cat.utility.coroutines.WorkerScope

internal fun <ValueType, ErrorType> Loadable.Proxy<ValueType, ErrorType>.resetAsync(cancelledError: CancellableError<ErrorType>) {
    WorkerScope.launch {
        cancelLoadable(cancelledError)
    }
}

internal suspend fun <ValueType, ErrorType> Loadable.Proxy<ValueType, ErrorType>.cancelLoadable(cancelledError: CancellableError<ErrorType>) {
    loadable.reset(cancelledError)
}
