/*
 * Process-wide entry point for background work. post hands a Runnable to a worker that is created
 * on first use, and falls back to MainThreadCompletionHandler when execution throws. The handler
 * is also that worker's delegate, so it passes every failure to registered observers and to
 * failureFlow.
 */
package technology.cariad.cat.utility.worker

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.completion.CompletionHandler
import technology.cariad.cat.utility.completion.MainThreadCompletionHandler
import technology.cariad.cat.utility.extensions.utilityModuleName

object WorkerHandler : CompletionHandler, Worker.Delegate {

    data class RunnableFailure(
        val runnable: Runnable,
        val throwable: Throwable
    )

    @Deprecated("")
    fun interface RunnableFailedObserver {
        fun onFailure(runnable: Runnable, throwable: Throwable)
    }

    private val observers = CopyOnWriteArrayList<RunnableFailedObserver>()
    /**
     * With UNLIMITED capacity, trySend is never refused because the buffer is full. Failures queue
     * up until someone collects them.
     */
    private val failureChannel = Channel<RunnableFailure>(capacity = Channel.UNLIMITED)

    /**
     * receiveAsFlow consumes from the channel, so when there are several collectors each failure
     * reaches only one of them.
     */
    val failureFlow: Flow<RunnableFailure> = failureChannel.receiveAsFlow()

    /**
     * Like the other SDK completion handlers, this one does not run delayed posts.
     */
    override fun postDelayed(delay: Long, timeUnit: TimeUnit, runnable: Runnable) {
        return
    }

    /**
     * Wraps the function in a Runnable that calls runFunction, so the function runs on whichever
     * thread post picks.
     */
    fun postFunction(runnable: () -> Unit) {
        post(Runnable {
            runFunction(runnable)
        })
    }

    override fun post(runnable: Runnable) {
        try {
            getWorker().execute(runnable)

        } catch (exception: Exception) {
            L.logError(utilityModuleName, exception) {
                "post(): Failed to post runnable on set worker. -> Post runnable main thread handler."
            }

            // The runnable is still run, on the main-thread handler, so it is not lost when the
            // worker throws.
            MainThreadCompletionHandler.post(runnable)
        }
    }

    /**
     * Builds the ThreadPoolExecutorWorker on the first call, using the current pool sizes, and
     * registers this handler as its delegate. Later calls return that same worker.
     */
    @Synchronized
    fun getWorker(): Worker {
        val worker: Worker = this.worker ?: kotlin
            .run {
                ThreadPoolExecutorWorker(
                    corePoolSize = corePoolSize,
                    maximumPoolSize = maximumPoolSize
                ).also { it.delegate = this }
                    .also { this.worker = it }
            }

        return worker
    }

    /**
     * These two sizes are read only when getWorker creates the worker, so changes made after that
     * have no effect.
     */
    var maximumPoolSize: Int = 50
    var corePoolSize: Int = 5

    /**
     * Runs on the pool thread that finished the failed task. Observers are called synchronously,
     * in registration order, before the failure is queued for failureFlow.
     */
    override fun onRunnableFailed(runnable: Runnable, throwable: Throwable) {
        observers.forEach {
            it.onFailure(runnable, throwable)
        }

        failureChannel.trySend(RunnableFailure(runnable, throwable))
    }

    fun addObserver(observer: RunnableFailedObserver) {
        this.observers.add(observer)
    }

    fun removeObserver(observer: RunnableFailedObserver) {
        this.observers.remove(observer)
    }

    /**
     * Stays null until getWorker builds a worker, and only getWorker assigns it.
     */
    private var worker: Worker? = null

    /**
     * Runs the function on the calling thread and lets any exception propagate to the executor.
     */
    fun runFunction(function: () -> Unit) {
        function.invoke()
    }
}
