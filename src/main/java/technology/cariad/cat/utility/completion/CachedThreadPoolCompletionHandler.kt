/*
 * Runs posted runnables on a thread pool executor. When the executor is shut down or refuses a
 * task, the runnable goes to the fallback completion handler, or to the main thread if there is
 * none. The secondary constructor builds a PrintOnExceptionCachedThreadPoolExecutor from a thread
 * name prefix and a core pool size. After shutdown, later posts are logged and rerouted, so they
 * are not dropped.
 */
package technology.cariad.cat.utility.completion

import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.executors.PrintOnExceptionCachedThreadPoolExecutor
import technology.cariad.cat.utility.extensions.utilityModuleName

/**
 * This CompletionHandler routes all posted runnables to a [ThreadPoolExecutor]. In case the
 * executor is already shut down or rejects a runnable, the [CachedThreadPoolCompletionHandler]
 * reroutes the runnable to the [fallbackCompletionHandler] or, if there is none, to the main thread.
 *
 * @param [threadPoolExecutor] the executor running the posted runnables.
 * @param [threadNamePrefix] (optional, default "FW") the name prefix of the executor's threads.
 * @param [corePoolSize] (optional, default 0) the core pool size of the executor.
 * @param [fallbackCompletionHandler] (optional, default null) this is the completion handler where
 * posted runnables are routed to when the executor can not handle them. If null, the runnables
 * are routed to [MainThreadCompletionHandler].
 */
public class CachedThreadPoolCompletionHandler(
    private val threadPoolExecutor: ThreadPoolExecutor,
    private val fallbackCompletionHandler: CompletionHandler?
) : CompletionHandler {

    /**
     * Reference count, starting at 1.
     */
    internal val referenceCount = AtomicInteger(1)

    public constructor(
        threadNamePrefix: String = "FW",
        corePoolSize: Int = 0,
        fallbackCompletionHandler: CompletionHandler? = null
    ) : this(
        PrintOnExceptionCachedThreadPoolExecutor(
            threadNamePrefix,
            corePoolSize
        ),
        fallbackCompletionHandler
    )

    /**
     * The shutdown check only covers the common case. The executor can still reject the task, for
     * example when it is shut down after the check, so the catch reroutes that runnable the same
     * way.
     */
    public override fun post(runnable: Runnable) {
        if (!threadPoolExecutor.isShutdown) {
            try {
                threadPoolExecutor.submit(runnable)
            } catch (exception: RejectedExecutionException) {
                // The message is passed as a function reference instead of a built string.
                L.logError(utilityModuleName, exception, ::getRejectedMessage)
                postOn(fallbackCompletionHandler, runnable)
            }
        } else {
            L.logWarn(utilityModuleName, ::getShutdownMessage)
            postOn(fallbackCompletionHandler, runnable)
        }
    }

    public override fun postDelayed(delay: Long, timeUnit: TimeUnit, runnable: Runnable) {
        return
    }

    /**
     * shutdownNow interrupts running tasks, and the queued tasks it returns are discarded here.
     * shutdown lets queued work finish. Either way, later post calls take the fallback path.
     */
    internal fun shutdown(immediately: Boolean) {
        if (immediately) {
            threadPoolExecutor.shutdownNow()
        } else {
            threadPoolExecutor.shutdown()
        }
    }

    public companion object {

        private fun getRejectedMessage(): String {
            return "post(): Unable to post runnable on executor service. -> Post runnable on " +
                "fallback completion handler or main thread handler."
        }

        private fun getShutdownMessage(): String {
            return "post(): Executor service already shutdown. -> Post runnable on fallback " +
                "completion handler or main thread handler."
        }
    }
}
