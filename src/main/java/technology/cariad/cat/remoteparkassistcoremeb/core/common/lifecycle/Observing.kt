/*
 * Keeps a lock-guarded list of observers and sends a callback to each of them on the given
 * dispatcher's RPA thread.
 */
package technology.cariad.cat.remoteparkassistcoremeb.core.common.lifecycle

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class Observing<Observer>(val dispatcher: Dispatcher) {
    val observers: MutableList<Observer> = mutableListOf()
    val lock: ReentrantLock = ReentrantLock()

    fun addObserver(observer: Observer) {
        lock.withLock {
            observers.add(observer)
        }
    }

    fun forEachObserver(delegate: (Observer) -> Unit) {
        lock.withLock { observers.toList() }.forEach { observer ->
            delegate(observer)
        }
    }

    fun dispatchForEachObserver(delegate: (Observer) -> Unit) {
        // The lock is held only while the dispatch is scheduled, and the loop runs later on the
        // RPA thread, outside the lock.
        lock.withLock {
            dispatcher.dispatchToRPAThread {
                forEachObserver(delegate)
            }
        }
    }

    fun removeObserver(observer: Observer) {
        lock.withLock {
            // remove drops only the first matching entry, so an observer added twice stays
            // registered once.
            observers.remove(observer)
        }
    }
}
