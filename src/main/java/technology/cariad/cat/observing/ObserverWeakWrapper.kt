/*
 * Pairs a weakly held observer with the optional scope it is notified in. Equality and hashing use
 * only the observer currently referenced; the scope plays no part.
 */
package technology.cariad.cat.observing

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope

/**
 * @see [Observers]
 */
internal class ObserverWeakWrapper<Observer>(
    val observerRef: WeakReference<Observer>, val notifyScope: CoroutineScope?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ObserverWeakWrapper<*>

        // If both referents have been cleared, the wrappers compare equal because null == null,
        // and both hash to 0.
        if (observerRef.get() != other.observerRef.get()) return false

        return true
    }

    override fun hashCode(): Int {
        return observerRef.get()?.hashCode() ?: 0
    }
}
