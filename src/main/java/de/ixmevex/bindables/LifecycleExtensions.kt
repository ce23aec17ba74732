/*
 * Ties a bindable observer to an Android lifecycle: the observer is added in the owner's
 * lifecycleScope, combined with any extra context, and a lifecycle observer removes it once the
 * lifecycle reaches the given state. The two shorter forms both remove at DESTROYED and differ
 * only in whether the observer is notified immediately.
 */
package de.ixmevex.bindables

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.plus

/**
 * Never notifies on registration, and removes the observer at DESTROYED.
 */
fun Bindable.addLifecycleObserver(lifecycleOwner: LifecycleOwner, observer: () -> Unit) =
        addLifecycleObserverRemovingIn(
                lifecycleOwner = lifecycleOwner,
                notifyImmediately = false,
                coroutineContext = EmptyCoroutineContext,
                removeInState = Lifecycle.State.DESTROYED,
                observer = observer)

fun Bindable.addLifecycleObserverNotifying(lifecycleOwner: LifecycleOwner, notifyImmediately: Boolean, observer: () -> Unit) =
        addLifecycleObserverRemovingIn(
                lifecycleOwner = lifecycleOwner,
                notifyImmediately = notifyImmediately,
                coroutineContext = EmptyCoroutineContext,
                removeInState = Lifecycle.State.DESTROYED,
                observer = observer)

fun Bindable.addLifecycleObserverRemovingIn(lifecycleOwner: LifecycleOwner,
                                            notifyImmediately: Boolean,
                                            coroutineContext: CoroutineContext,
                                            removeInState: Lifecycle.State,
                                            observer: () -> Unit) {

    // Adding coroutineContext to lifecycleScope lets elements on the right, such as a dispatcher,
    // replace the scope's own.
    addObserver(Bindable.Mode.Strong,
            lifecycleOwner.lifecycleScope + coroutineContext,
            notifyImmediately,
            observer)

    // the observer is removed once the lifecycle reaches removeInState
    lifecycleOwner.lifecycle.addObserver(RemoveLifecycleObserver(removeInState) {
        removeObserver(observer)
    })
}
