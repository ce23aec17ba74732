/*
 * Pairs a submitted Stream with the Future of its running StreamRunnable, so callers can check
 * whether it completed or cancel it.
 */
package technology.cariad.cat.streaming

import java.util.concurrent.Future
import okio.Sink
import technology.cariad.cat.lcclog.logWarn

class StreamTask<T : Sink>(val stream: Stream<T>, private val future: Future<*>) {

    /**
     * A cancelled Future also reports isDone, so cancellation is excluded here.
     */
    val isCompleted: Boolean
        get() = future.isDone && !future.isCancelled

    fun isCancelled() = future.isCancelled

    fun cancel() {
        logWarn("Streaming", null) { cancelMessage(this) }

        // Passing true interrupts the worker thread, which StreamRunnable turns into an end
        // without callbacks.
        future.cancel(true)
    }

    override fun toString(): String {
        return "StreamTask(stream=$stream," +
                " future=${future::class.java.genericSuperclass}(done=${future.isDone}, cancelled=${future.isCancelled}))"
    }

    companion object {
        private fun cancelMessage(context: StreamTask<*>) = "cancel(): Cancel stream task for = ${context.stream}"
    }
}
