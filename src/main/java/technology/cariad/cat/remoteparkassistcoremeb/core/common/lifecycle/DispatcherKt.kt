/*
 * Adds wrappers that take a delay in milliseconds as a Long, convert it with kotlin.time and
 * forward it to the Dispatcher's Duration-based calls, returning its DispatcherCancellable
 * unchanged.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle

import kotlin.time.Duration.Companion.milliseconds

fun Dispatcher.dispatchToIOThreadWithDelay(
    delay: Long,
    function: () -> Unit
): DispatcherCancellable {
    // For example, a delay of 250 becomes a Duration of 250 milliseconds.
    return dispatchToIOThread(delay.milliseconds, function)
}

fun Dispatcher.dispatchToRPAThreadWithDelay(
    delay: Long,
    function: () -> Unit
): DispatcherCancellable {
    return dispatchToRPAThread(delay.milliseconds, function)
}
