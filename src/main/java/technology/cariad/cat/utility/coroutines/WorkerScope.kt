/*
 * Process-wide coroutine scope for background work on Dispatchers.Default. Its context is built
 * once, and every coroutineContext read returns that same value.
 */
package technology.cariad.cat.utility.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Worker scoped coroutines context.
 *
 * The context uses a [SupervisorJob], so a failing child coroutine does not cancel the others.
 * Uncaught exceptions are logged by a [LoggingCoroutineExceptionHandler].
 */
internal object WorkerScope : CoroutineScope {

    /**
     * Visible within the module so that cancelling it cancels every coroutine launched in this
     * scope at once.
     */
    internal val job: Job = SupervisorJob()

    /**
     * The name helps when debugging. The handler sees failures from launch-style roots, while
     * async failures stay in their Deferred.
     */
    private val workerContext: CoroutineContext =
        job + Dispatchers.Default + CoroutineName("WorkerScope") + LoggingCoroutineExceptionHandler(::getExceptionMessage)

    private fun getExceptionMessage(): String {
        return "handleException(): Uncaught exception occurred in Worker coroutines."
    }

    override val coroutineContext: CoroutineContext
        get() = workerContext
}
