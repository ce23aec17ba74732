/*
 * A source of change notifications: observers are added and removed, and recompute tells every
 * observer that the source changed.
 */
package de.ixmevex.bindables

import kotlinx.coroutines.CoroutineScope

interface Bindable {
    /**
     * Strong keeps the observer until it is removed; Weak lets it go once nothing else holds it.
     */
    enum class Mode { Strong, Weak }

    /**
     * Adds observer; with a scope, each notification runs in that scope. notifyImmediately calls it
     * once right away.
     */
    fun addObserver(mode: Mode, scope: CoroutineScope?, notifyImmediately: Boolean, observer: () -> Unit)

    fun removeObserver(observer: () -> Unit)

    /**
     * Recomputes and notifies the observers.
     */
    fun recompute()
}
