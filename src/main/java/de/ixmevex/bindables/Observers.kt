/*
 * Shorthands for observing a bindable, under each name the callers use: observe adds an observer
 * (notify calls it once right away; with a scope, each call runs there), the lifecycle forms tie it
 * to a LifecycleOwner (see LifecycleExtensions), and the flow form bridges from StateFlow.
 */
package de.ixmevex.bindables

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

fun Bindable.observe(notify: Boolean = false, scope: CoroutineScope? = null, callback: () -> Unit) =
        addObserver(Bindable.Mode.Strong, scope, notify, callback)

fun observe(bindable: Bindable?, notify: Boolean = false, callback: () -> Unit) {
    bindable?.observe(notify, null, callback)
}

fun Bindable.observe(lifecycleOwner: LifecycleOwner, notify: Boolean, callback: () -> Unit) =
        addLifecycleObserverNotifying(lifecycleOwner, notify, callback)

fun Bindable.addObserver(notify: Boolean, callback: () -> Unit) = observe(notify, null, callback)
fun Bindable.bindAndFire(notify: Boolean, callback: () -> Unit) = observe(notify, null, callback)
fun Bindable.bind(notify: Boolean, scope: CoroutineScope?, callback: () -> Unit) = observe(notify, scope, callback)
fun bind(bindable: Bindable?, notify: Boolean, callback: () -> Unit) = observe(bindable, notify, callback)
fun onChange(bindable: Bindable?, callback: () -> Unit) = observe(bindable, false, callback)

fun Bindable.observeBindable(lifecycleOwner: LifecycleOwner, observer: () -> Unit) = addLifecycleObserver(lifecycleOwner, observer)

fun <T> StateFlow<T>.bindableWithoutLogging() = asBindable()
