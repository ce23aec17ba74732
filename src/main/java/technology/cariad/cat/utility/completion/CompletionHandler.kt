package technology.cariad.cat.utility.completion

import java.util.concurrent.TimeUnit

/**
 * The CompletionHandler demultiplexes asynchronous operations. Implementors decide where the
 * posted runnables are run.
 */
public interface CompletionHandler {

    /**
     * Post Runnable lambda to completion handler
     *
     * @param runnable a lambda without parameter to run
     */
    public fun post(runnable: Runnable)

    /**
     * Post Runnable lambda to completion handler with delayed execution
     *
     * @param delay Delay in [timeUnit]
     * @param timeUnit the unit of [delay]
     * @param runnable a lambda without parameter to run
     */
    public fun postDelayed(delay: Long, timeUnit: TimeUnit, runnable: Runnable)
}
