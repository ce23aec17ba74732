/*
 * Creates non-daemon threads with a fixed priority, normal by default, in the creator's thread
 * group, named from a prefix and a running counter.
 */
package technology.cariad.cat.logger

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(
    namePrefix: String,
    threadPriority: Int = Thread.NORM_PRIORITY,
) : ThreadFactory {

    private val priority: Int = threadPriority
    private val factoryNumber: AtomicInteger = AtomicInteger(1)
    private val threadNumber: AtomicInteger = AtomicInteger(1)
    private var namePrefix: String
    private var threadGroup: ThreadGroup

    init {
        threadGroup = Thread.currentThread().threadGroup
        // Both counters start at 1 for each factory, so prefix FileLogSink yields threads named
        // FileLogSink#1-1, FileLogSink#1-2 and so on.
        this.namePrefix = "$namePrefix#${factoryNumber.getAndIncrement()}"
    }

    override fun newThread(r: Runnable): Thread {
        val t = Thread(
            threadGroup, r,
            "$namePrefix-${threadNumber.getAndIncrement()}",
            0
        )
        // A new Thread inherits its creator's daemon flag, so the flag is cleared here.
        if (t.isDaemon) {
            t.isDaemon = false
        }
        if (t.priority != priority) {
            t.priority = priority
        }
        return t
    }
}
