/*
 * Single-thread executor contract for GenX work: plain lambdas, delayed native calls and
 * suspending calls returning Result, with close releasing the thread.
 */
package technology.cariad.cat.genx

import java.io.Closeable

interface GenXDispatcher : Closeable {
    fun dispatch(function: () -> Unit)

    /**
     * Runs the native function [nativeFunc] with [context] after [delayMs] milliseconds.
     */
    fun dispatch(nativeFunc: Long, delayMs: Long, context: Long)

    suspend fun <T> dispatch(function: () -> Result<T>): Result<T>

    suspend fun <T> dispatchCatching(function: () -> T): Result<T>

    companion object {
        // GenXDispatcher() builds the Handler-backed implementation, whose thread starts at once.
        operator fun invoke(): GenXDispatcherImpl = GenXDispatcherImpl()
    }
}
