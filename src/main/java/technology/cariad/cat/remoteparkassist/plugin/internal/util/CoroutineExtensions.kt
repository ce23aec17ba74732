/*
 * Builds a coroutine context with a fresh Job that is a child of the given Job, or a root Job when
 * null, together with a name, a dispatcher and a handler that logs uncaught exceptions.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job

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
                // The exception is rethrown after logging, so it is not swallowed.
                throw throwable
            }
}
