/*
 * Runs posted work as coroutines on one background scope until that scope is cancelled. Its
 * context combines a supervisor job, the Default dispatcher, a name and a logging exception
 * handler, so a failing task is logged and does not cancel the other tasks. The Runnable-based
 * post methods forward to postTask and postTaskDelayed. After reset cancels the job, every later
 * post is dropped with a warning.
 */
package uk.co.obtenix.mybentley.common.data

import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.coroutines.LoggingCoroutineExceptionHandler

internal class DefaultCoroutineCompletionHandler(private val name: String) : CoroutineCompletionHandler {
    override val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext =
        job + Dispatchers.Default + CoroutineName(name) + LoggingCoroutineExceptionHandler {
            "handleException(): Uncaught exception occurred in '$name'"
        }

    override fun post(runnable: Runnable) {
        postTask {
            runnable.run()
        }
    }

    override fun postDelayed(delayAmount: Long, timeUnit: TimeUnit, runnable: Runnable) {
        postTaskDelayed(delayAmount, timeUnit) { runnable.run() }
    }

    override fun reset() {
        job.cancel()
    }

    fun postTask(runnable: () -> Unit) {
        // isActive reads the job in coroutineContext. Once that job is cancelled it stays
        // inactive, so a reset handler never runs tasks again.
        if (isActive) {
            launch { runnable() }
        } else {
            L.logWarn { "post(): CoroutineScope shut down. Ignoring post() call." }
        }
    }

    fun postTaskDelayed(delayAmount: Long, timeUnit: TimeUnit, runnable: () -> Unit) {
        if (isActive) {
            launch {
                // The delay is converted to milliseconds, so 2 SECONDS becomes 2000 ms. Cancelling
                // the job during the delay drops the task.
                delay(timeUnit.toMillis(delayAmount))
                runnable()
            }
        } else {
            L.logWarn { "postDelayed(): CoroutineScope shut down. Ignoring post() call." }
        }
    }
}
