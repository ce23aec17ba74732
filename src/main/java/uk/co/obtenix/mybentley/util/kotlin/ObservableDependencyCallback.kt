/*
 * Keeps a weakly held, synchronized set of change callbacks on top of one bindable. The first
 * callback added triggers bindable.observe with the fixed observer, and removing the last triggers
 * bindable.removeObserver. Null arguments are ignored. Callbacks referenced only from this set can
 * be garbage collected and leave the set without any remove call.
 */
package uk.co.obtenix.mybentley.util.kotlin

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.observe
import java.util.Collections
import java.util.WeakHashMap

class ObservableDependencyCallback(private val bindable: Bindable, private val observer: () -> Unit) {
    private val observers: MutableSet<() -> Unit> = Collections.newSetFromMap(WeakHashMap())

    fun addObserver(onPropertyChangedCallback: (() -> Unit)?) {
        onPropertyChangedCallback?.apply {
            synchronized(this@ObservableDependencyCallback) {
                if (observers.count() <= 0) bindable.observe(callback = observer)
                observers.add(this)
            }
        }
    }

    fun removeObserver(observer: (() -> Unit)?) {
        observer?.apply {
            synchronized(this@ObservableDependencyCallback) {
                observers.remove(this)
                if (observers.count() <= 0) bindable.removeObserver(this@ObservableDependencyCallback.observer)
            }
        }
    }
}
