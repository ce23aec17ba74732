/*
 * A source of change notifications: observers are added and removed, and recompute (d) tells every
 * observer that the source changed. Callers reach add and remove under two names each; the short
 * names (a, b) are the ones a class implements.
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
    fun b(mode: Mode, scope: CoroutineScope?, notifyImmediately: Boolean, observer: () -> Unit)

    fun a(observer: () -> Unit)

    /**
     * Recomputes and notifies the observers.
     */
    fun d()

    fun addObserver(mode: Mode, scope: CoroutineScope?, notifyImmediately: Boolean, observer: () -> Unit) =
            b(mode, scope, notifyImmediately, observer)

    fun removeObserver(observer: () -> Unit) = a(observer)
}
