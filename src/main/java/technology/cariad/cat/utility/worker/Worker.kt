/*
 * Runs Runnables and tells a delegate when one of them fails.
 */
package technology.cariad.cat.utility.worker

interface Worker {
    fun interface Delegate {
        fun onRunnableFailed(runnable: Runnable, throwable: Throwable)
    }

    fun execute(runnable: Runnable)
}
