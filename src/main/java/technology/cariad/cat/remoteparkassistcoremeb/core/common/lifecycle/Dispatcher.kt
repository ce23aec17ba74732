/*
 * Runs work on the main, I/O and park-assist threads, at once or after a delay; each call returns a handle that cancels it.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle

import kotlin.time.Duration

interface Dispatcher {
    fun dispatchToMainThread(delayInMilliseconds: Long = 0, function: () -> Unit): DispatcherCancellable
    fun dispatchToIOThread(delayInMilliseconds: Long = 0, function: () -> Unit): DispatcherCancellable
    fun dispatchToRPAThread(delayInMilliseconds: Long = 0, function: () -> Unit): DispatcherCancellable
    fun cancelAllDispatchJobs()

    fun dispatchToIOThread(delay: Duration, function: () -> Unit): DispatcherCancellable =
        dispatchToIOThread(delay.inWholeMilliseconds, function)

    fun dispatchToRPAThread(delay: Duration, function: () -> Unit): DispatcherCancellable =
        dispatchToRPAThread(delay.inWholeMilliseconds, function)
}
