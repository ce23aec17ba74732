package technology.cariad.cat.observing

import kotlinx.coroutines.CoroutineScope

/**
 * Utility method for observing of given [StateObservable].
 * @see [Observers] [Observable] [StateObservable] [StateObservers]
 */
fun <Observer : Any?> StateObservable<Observer>.observe(
    notifyCurrentState: Boolean = false, notifyScope: CoroutineScope? = null, observer: Observer
) = observers.observeWithCurrentState(notifyCurrentState, notifyScope, observer)
