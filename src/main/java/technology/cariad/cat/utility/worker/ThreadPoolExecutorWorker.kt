/*
 * Runs submitted Runnables on a ThreadPoolExecutor and reports failures to an optional delegate.
 * execute wraps each Runnable in a Future and records the Future and its original Runnable in a
 * concurrent map before handing the Future to the pool. When a task ends, afterExecute reads the
 * Future's outcome, logs any exception and passes the original Runnable to the delegate. It then
 * removes the map entry so the map only holds tasks that are still pending or running.
 */
package technology.cariad.cat.utility.worker

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import technology.cariad.cat.logger.L
import technology.cariad.cat.logger.NamedThreadFactory
import technology.cariad.cat.utility.extensions.utilityModuleName

import unnamed.ExecutorShutdownHelper

class ThreadPoolExecutorWorker(
    val corePoolSize: Int = 1,
    val maximumPoolSize: Int = 25,
    private val keepAliveTime: Long = 60,
    private val keepAliveTimeUnit: TimeUnit = TimeUnit.SECONDS,
    private val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue(),
    private val threadPrefix: String = "FWWorker"
) : Worker {
    /**
     * Receives onRunnableFailed for each failed task. While it is null, failures are only logged.
     */
    var delegate: Worker.Delegate? = null

    private val threadCounter = AtomicInteger(1)
    private val executor = Executor(
        corePoolSize = corePoolSize,
        maximumPoolSize = maximumPoolSize,
        keepAliveTime = keepAliveTime,
        keepAliveTimeUnit = keepAliveTimeUnit,
        workQueue = workQueue,
        threadPrefix = threadPrefix
    )
    /**
     * Keyed by the Future that submit returns, because afterExecute sees only that Future and not
     * the caller's Runnable.
     */
    private val runnablesByFuture: ConcurrentHashMap<Any, Runnable> = ConcurrentHashMap()

    override fun execute(runnable: Runnable) {
        val future = FutureTask<Any?>(runnable, null)
        // The entry is written before the task is handed to the pool, so it is present when the
        // task ends.
        runnablesByFuture[future] = runnable
        try {
            executor.execute(future)
        } catch (e: RejectedExecutionException) {
            runnablesByFuture.remove(future)
            throw e
        }
    }

    /**
     * Declared as an inner class so that afterExecute can reach the outer delegate and
     * runnablesByFuture.
     */
    inner class Executor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        keepAliveTimeUnit: TimeUnit,
        workQueue: BlockingQueue<Runnable>,
        threadPrefix: String
    ) : ThreadPoolExecutor(
        corePoolSize,
        maximumPoolSize,
        keepAliveTime,
        keepAliveTimeUnit,
        workQueue,
        NamedThreadFactory(threadPrefix)
    ),
        AutoCloseable {

        override fun afterExecute(r: Runnable, t: Throwable?) {
            super.afterExecute(r, t)

            // t is set only when r itself threw. Tasks from submit keep their exception inside the
            // Future, so for those tasks the else branch below is the path that reports the
            // failure.
            if (t != null) {
                L.logWarn(utilityModuleName, t) {
                    "afterExecute(): Execution of runnable $r failed with exception."
                }

                delegate?.onRunnableFailed(r, t)

            } else if (r is Future<*>) {
                if (r.isDone) {
                    val runnable = runnablesByFuture[r]

                    try {
                        // get rethrows the task's failure wrapped in an ExecutionException, or
                        // throws CancellationException for a cancelled task. Both are caught by
                        // the Exception clause below.
                        r.get()
                    } catch (e: InterruptedException) {
                        // Restores the interrupt flag so that the pool thread still sees it.
                        Thread.currentThread().interrupt()
                    } catch (e: Exception) {
                        L.logWarn(utilityModuleName, e) {
                            "afterExecute(): Execution of runnable $runnable failed with exception."
                        }

                        // The delegate is called only when the map still holds the original
                        // Runnable for this Future.
                        runnable?.let { original ->
                            delegate?.onRunnableFailed(original, e)
                        }
                    }
                }
            }

            // A Future is removed directly by key. Any other Runnable is found by scanning the map
            // for entries whose value is r.
            if (r is Future<*>) {
                runnablesByFuture.remove(r)

            } else {
                runnablesByFuture
                    .filter { it.value == r }
                    .forEach { runnablesByFuture.remove(it.key) }
            }
        }

        /**
         * Shutdown and waiting are handed to ExecutorShutdownHelper.shutdownAndAwait.
         */
        override fun close() {
            ExecutorShutdownHelper.shutdownAndAwait(this)
        }
    }
}
