/*
 * Runs tasks one at a time on one named thread from an unbounded queue, so they finish in
 * submission order, and logs any task failure through FS.log_e. Closing goes through
 * ExecutorShutdownHelper.shutdownAndAwait.
 */
package technology.cariad.cat.logger

import com.fullstory.FS
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import unnamed.ExecutorShutdownHelper

internal class LogExceptionsExecutor(
    threadPrefix: String,
) :
    ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        NamedThreadFactory(threadPrefix),
    ),
    AutoCloseable {
    public override fun afterExecute(r: Runnable?, t: Throwable?) {
        super.afterExecute(r, t)
        t?.let {
            FS.log_e("LogExceptionsExecutor", "Execution of runnable ${r} failed with exception", t)
            return
        }
        // Tasks from submit are FutureTasks that catch their own exceptions, which leaves t null.
        // Here get on the finished task returns at once and rethrows a task failure as
        // ExecutionException, while cancellation or interruption lands in the other branch.
        if (r is FutureTask<*>) {
            try {
                r.get(1L, TimeUnit.NANOSECONDS)
            } catch (exc: Exception) {
                if (exc is ExecutionException) {
                    FS.log_e("LogExceptionsExecutor", "Execution of future task $r failed", exc)
                } else {
                    FS.log_e("LogExceptionsExecutor", "Unable to execute future task $r", exc)
                }
            }
        }
    }

    override fun close() {
        ExecutorShutdownHelper.shutdownAndAwait(this)
    }

}
