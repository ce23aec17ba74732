/*
 * A process-wide scope and completion handler that forwards posting, context, job and reset to a
 * single CoroutineCompletionHandler named "WorkerHandler", which each reset replaces with a fresh one.
 */
package uk.co.obtenix.mybentley.common.data

import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import technology.cariad.cat.utility.completion.CompletionHandler

object WorkerHandler : CoroutineScope, CompletionHandler {
    @JvmStatic
    var handler: CoroutineCompletionHandler = DefaultCoroutineCompletionHandler(name = "WorkerHandler")
        private set

    override fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    override fun postDelayed(delay: Long, timeUnit: TimeUnit, runnable: Runnable) {
        handler.postDelayed(delay, timeUnit, runnable)
    }

    /**
     * This is a getter, so each launch uses the current handler's context.
     */
    override val coroutineContext: CoroutineContext
        get() = handler.coroutineContext

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayAmount: Long, timeUnit: TimeUnit) {
        handler.postDelayed(delayAmount, timeUnit, runnable)
    }

    /**
     * Cancels the current handler's job, so work still posted for the old session is dropped, and
     * puts a fresh handler in its place for the work posted after it.
     */
    @JvmStatic
    fun reset() {
        handler.reset()
        handler = DefaultCoroutineCompletionHandler(name = "WorkerHandler")
    }

    val job: Job
        get() = handler.job
}
