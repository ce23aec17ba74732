/*
 * Collects named suspend work items, debounces them and runs them together on the Default
 * dispatcher. enqueue adds to the shared pendingWork list and reschedules one main-looper message,
 * which MessageHandler turns into a launch of executePendingWork. That method empties the list
 * under its lock, keeps one item per identifier, runs the items concurrently and waits for all of
 * them.
 */
package uk.co.obtenix.mybentley.common.persistence

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import technology.cariad.cat.logger.L
import kotlin.coroutines.CoroutineContext
import kotlin.math.min

object WorkQueue : CoroutineScope {

    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    class Work(val identifier: String, val lambda: suspend () -> Unit)

    private val pendingWork = mutableListOf<Work>()

    class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> WorkQueue.launch { executePendingWork() }
            }
        }
    }

    private val messageHandler = MessageHandler()

    private var nextDeadline: Long = Long.MAX_VALUE
    /**
     * Set by the first enqueue of a batch; later enqueues can only lower it, and
     * executePendingWork resets it.
     */
    private var maxDeadline: Long = Long.MAX_VALUE

    suspend fun executePendingWork() = coroutineScope {
        maxDeadline = Long.MAX_VALUE
        nextDeadline = Long.MAX_VALUE
        val (items, itemsCount) = synchronized(pendingWork) {
            val items = pendingWork.toList()
            val itemsCount = items.size
            pendingWork.clear()
            Pair(items, itemsCount)
        }
        val uniqueWork = mutableListOf<Work>()
        val identifiers = mutableSetOf<String>()
        // Items are inserted at index 0, so the list runs newest first and the newest item for
        // each identifier is kept.
        items.forEach { work ->
            if (!identifiers.contains(work.identifier)) {
                identifiers.add(work.identifier)
                uniqueWork.add(work)
            }
        }
        if (uniqueWork.isNotEmpty()) {
            L.logDebug { "executePendingWork() with ${uniqueWork.size} workers, removed ${itemsCount - uniqueWork.size} duplicates" }
        }
        uniqueWork.map { work ->
            launch {
                try {
                    work.lambda()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    L.logDebug { "executePendingWork() worker ${work.identifier} failed: $e" }
                }
            }
        }
            .map { job -> job.join() }
    }

    fun forceExecutionForIdentifier(identifier: String) {
        runBlocking {
            val hasPendingWork = synchronized(pendingWork) {
                pendingWork.any { it.identifier == identifier }
            }
            // Runs the whole pending batch, not just this identifier, and blocks the calling
            // thread until it finishes.
            if (hasPendingWork) {
                executePendingWork()
            }
        }
    }

    fun enqueue(work: Work) {
        synchronized(pendingWork) {
            pendingWork.add(0, work)
        }
        val nextTime = SystemClock.uptimeMillis() + 500
        val latestTime = SystemClock.uptimeMillis() + 2500
        // Debounce by 500 ms, but run no later than 2500 ms after the first queued work
        nextDeadline = min(nextTime, maxDeadline)
        maxDeadline = min(latestTime, maxDeadline)
        // Only one message is ever scheduled, so each enqueue moves the single run to the new
        // deadline.
        messageHandler.removeMessages(1)
        messageHandler.sendEmptyMessageAtTime(1, nextDeadline)
    }
}
