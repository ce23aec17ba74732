/*
 * Keeps the observers of a bindable and notifies them. The first observer makes it active
 * (onActive), removing the last makes it inactive (onInactive). Weak observers are held through a
 * WeakReference and dropped once collected.
 */
package de.ixmevex.bindables

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class DefaultBindable : Bindable {

    private class Entry(observer: () -> Unit, mode: Bindable.Mode, val scope: CoroutineScope?) {
        private val strong: (() -> Unit)? = if (mode == Bindable.Mode.Strong) observer else null
        private val weak = WeakReference(observer)

        val observer: (() -> Unit)? get() = strong ?: weak.get()
    }

    private val entries = mutableListOf<Entry>()

    val isActive: Boolean
        get() = synchronized(entries) { entries.isNotEmpty() }

    override fun addObserver(mode: Bindable.Mode, scope: CoroutineScope?, notifyImmediately: Boolean, observer: () -> Unit) {
        val first = synchronized(entries) {
            entries.add(Entry(observer, mode, scope))
            entries.size == 1
        }
        if (first) onActive()
        if (notifyImmediately) dispatch(scope, observer)
    }

    override fun removeObserver(observer: () -> Unit) {
        val last = synchronized(entries) {
            val removed = entries.removeAll { it.observer == null || it.observer === observer }
            removed && entries.isEmpty()
        }
        if (last) onInactive()
    }

    /**
     * Notifies the observers.
     */
    override fun recompute() {
        var emptied = false
        val current = synchronized(entries) {
            emptied = entries.removeAll { it.observer == null } && entries.isEmpty()
            entries.toList()
        }
        if (emptied) onInactive()
        current.forEach { entry -> entry.observer?.let { dispatch(entry.scope, it) } }
    }

    private fun dispatch(scope: CoroutineScope?, observer: () -> Unit) {
        if (scope == null) observer() else scope.launch { observer() }
    }

    /**
     * Called when the first observer is added.
     */
    open fun onActive() {}

    /**
     * Called when the last observer is removed.
     */
    open fun onInactive() {}
}
