/*
 * Builds a coroutine context with a fresh Job that is a child of the given Job, or a root Job when
 * null, together with a name, a dispatcher and a handler that logs uncaught exceptions. mapState
 * maps a StateFlow into another StateFlow that follows it in the given scope.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal fun createCoroutineContext(
    coroutineName: String,
    dispatcher: CoroutineDispatcher,
    supervisorJob: Job?
): CoroutineContext {
    return Job(supervisorJob) +
            CoroutineName(coroutineName) +
            dispatcher +
            CoroutineExceptionHandler { _, throwable ->
                logWarn(throwable) { "handleException(): Uncaught exception occurred in coroutines" }
            }
}

/**
 * The mapped flow starts with the transform of the current value and follows the source while
 * scope is active.
 */
internal fun <T, R> StateFlow<T>.mapState(scope: CoroutineScope, transform: (T) -> R): StateFlow<R> =
    map(transform).stateIn(scope, SharingStarted.Eagerly, transform(value))
