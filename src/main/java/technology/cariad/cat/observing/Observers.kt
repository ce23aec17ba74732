/*
 * Keeps a set of weakly referenced observers, each with an optional coroutine scope, and runs a
 * delegate on each one, either directly or in that scope. Every pass goes through snapshot, which
 * copies the still-live observers into a list and drops wrappers whose referents were collected.
 * Additions and removals made during a pass therefore affect only later passes. Each operation
 * that can change the count compares the live count before and after. It calls onFirstObserver
 * when the count rises from zero and onLastObserver when it falls to zero; subclasses override
 * these hooks.
 */
package technology.cariad.cat.observing

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.NullCheck

/**
 * Helper class unifying handling of observers.
 *
 * This class uses only weak references in order to avoid leaks.
 *
 */
@Deprecated("Using Observers is considered legacy API. Use StateFlow types with SDKOutputs instead.")
open class Observers<Observer : Any?> : Observable<Observer>, Iterable<Pair<Observer, CoroutineScope?>> {

    /**
     * Because this is a copy-on-write set, iteration runs over a fixed copy and needs no lock
     * while other calls add or remove entries.
     */
    private var weakObservers = CopyOnWriteArraySet<ObserverWeakWrapper<Observer>>()
    private val pendingObservers = CopyOnWriteArraySet<Any?>()

    override val observers: Observers<Observer>
        get() = this

    open fun onFirstObserver() {}
    open fun onLastObserver() {}

    private fun onObserverCountChanged(oldObserversCount: Int) {
        if (oldObserversCount == 0 && countObservers() > 0) {
            onFirstObserver()
        } else if (oldObserversCount > 0 && countObservers() == 0) {
            onLastObserver()
        }
    }

    /**
     * Creates immutable snapshot of the observers, not the active ones.
     * Therefore, changes to observers will be reflected only by subsequent [snapshot] calls.
     */
    open fun snapshot(): List<Pair<Observer, CoroutineScope?>> {
        val persistentObservers = mutableListOf<Pair<Observer, CoroutineScope?>>()

        // Any pending observer makes the snapshot fail.
        pendingObservers.forEach { pendingObserver ->
            NullCheck.requireNullable(pendingObserver)
            throw NullPointerException()
        }

        val garbageCollectedObservers = mutableSetOf<ObserverWeakWrapper<Observer>>()
        weakObservers.forEach {
            val observer = it.observerRef.get()

            if (observer != null) {
                persistentObservers.add(Pair(observer, it.notifyScope))
            } else {
                garbageCollectedObservers.add(it)
            }
        }
        // Purges wrappers whose observers were collected, so dead entries do not pile up in the
        // set.
        weakObservers.removeAll(garbageCollectedObservers)

        return persistentObservers.toList()
    }

    private fun findObserver(observer: Observer): Pair<WeakReference<Observer>, CoroutineScope?>? {
        // Matches with == on the referent, so an equal but distinct observer object is found too.
        val weakWrapper = weakObservers.firstOrNull { it.observerRef.get() == observer }
        if (weakWrapper != null) {
            return Pair(weakWrapper.observerRef, weakWrapper.notifyScope)
        }
        return null
    }

    /**
     * Returns total number of active observers.
     */
    open fun countObservers(): Int {
        // Cleared references are already left out here, even before snapshot purges them; entries
        // in pendingObservers are counted as well.
        return pendingObservers.size + weakObservers.count { it.observerRef.get() != null }
    }

    /**
     * Iteration, and so forEach, runs over a fresh snapshot, which holds each live observer
     * strongly until the pass ends.
     */
    final override fun iterator(): Iterator<Pair<Observer, CoroutineScope?>> = snapshot().iterator()

    fun notifyObserver(
        notifyScope: CoroutineScope?, observer: Observer, delegate: (Observer) -> Unit
    ) {
        // With no scope, the delegate runs on the caller's thread. With a scope, it is launched in
        // that scope and this call returns without waiting for it.
        if (notifyScope == null || notifyScope.launch { delegate.invoke(observer) } == null) {
            delegate.invoke(observer)
        }
    }

    fun notifyEachObserver(delegate: (Observer) -> Unit) {
        val oldObserversCount = countObservers()

        forEach { (observer, notifyScope) -> notifyObserver(notifyScope, observer, delegate) }

        // The count taken before the pass is compared with the count after it, so observers
        // collected during the pass can trigger onLastObserver.
        onObserverCountChanged(oldObserversCount)
    }

    fun addObserver(notifyScope: CoroutineScope?, observer: Observer) {
        val existingObserver = findObserver(observer)

        // An observer that is already present, judged by ==, is not added again and keeps the
        // scope it was first added with.
        if (existingObserver == null) {
            val oldObserversCount = countObservers()
            weakObservers.add(ObserverWeakWrapper(WeakReference(observer), notifyScope))
            onObserverCountChanged(oldObserversCount)
        }
    }

    /**
     * Removes all previously added observers.
     */
    open fun clearObservers() {
        val oldObserversCount = countObservers()

        weakObservers.clear()
        pendingObservers.clear()

        onObserverCountChanged(oldObserversCount)
    }

    fun removeObserver(observer: Observer) {
        val weakObserver = findObserver(observer)
        if (weakObserver != null) {
            val oldObserversCount = countObservers()

            // WeakReference equality is identity, so only the wrapper found above is removed.
            val observersForRemoval = weakObservers.filter { it.observerRef == weakObserver.first }
            weakObservers.removeAll(observersForRemoval)

            onObserverCountChanged(oldObserversCount)
        }
    }

    suspend fun suspendNotifyObservers(delegate: suspend (Observer) -> Unit) {
        val oldObserversCount = countObservers()

        forEach { (observer, notifyScope) ->
            if (notifyScope != null) {
                // withContext suspends until the delegate finishes in the scope's context, so
                // observers are notified one after another, unlike the launch in notifyObserver.
                withContext(notifyScope.coroutineContext) {
                    delegate.invoke(observer)
                }
            } else {
                delegate.invoke(observer)
            }
        }

        onObserverCountChanged(oldObserversCount)
    }
}
