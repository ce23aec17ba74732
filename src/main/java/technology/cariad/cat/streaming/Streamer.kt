/*
 * Runs each submitted Stream on a pooled thread and keeps the resulting StreamTasks so that
 * shutdown can cancel them all. submit wraps the stream in a new StreamRunnable. shutdown cancels
 * unfinished tasks, forgets them and stops the pool.
 */
package technology.cariad.cat.streaming

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okio.Sink
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse

internal class Streamer {

    /**
     * A cached pool creates threads on demand, so concurrent streams never wait in a queue behind
     * each other.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Copy-on-write lets shutdown iterate while other threads add tasks; finished tasks stay in
     * the list until shutdown.
     */
    private val tasks = CopyOnWriteArrayList<StreamTask<*>>()

    fun isShutdown() = executor.isShutdown

    fun shutdown() {
        LCCLog.log(
            LogMessage(
                "Streaming",
                LogLevel.Info,
                { shutdownMessage() },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )

        for (task in tasks) {
            if (!task.isCancelled() && !task.isCompleted) {
                task.cancel()
            }
        }
        tasks.clear()
        // shutdownNow also interrupts threads that are still running. After this, the executor
        // rejects submit with RejectedExecutionException.
        executor.shutdownNow()
    }

    fun <T : Sink> submit(stream: Stream<T>, callback: Stream.StreamerCallback<T>? = null): StreamTask<T> {
        LCCLog.log(
            LogMessage(
                "Streaming",
                LogLevel.Info,
                { submitMessage(stream) },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name
            )
        )
        val future = executor.submit(StreamRunnable(stream, callback))
        val task = StreamTask(stream, future)
        tasks.add(task)
        return task
    }

    companion object {
        private fun shutdownMessage() = "shutdown(): Shutting down all streams"
        private fun submitMessage(stream: Stream<*>) = "submit(): Submitting stream: $stream"
    }
}
