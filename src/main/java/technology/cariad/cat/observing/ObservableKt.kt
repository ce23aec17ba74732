/*
 * Extension functions that pass each call straight to the Observable's observers registry, so all
 * behaviour lives in Observers. Without a notifyScope, the scope stays null.
 */
package technology.cariad.cat.observing

import kotlinx.coroutines.CoroutineScope

fun <O> Observable<O>.addObserver(
    notifyScope: CoroutineScope? = null,
    observer: O
) {
    this.observers.addObserver(
        notifyScope = notifyScope,
        observer = observer
    )
}

fun <O> Observable<O>.observe(delegate: (O) -> Unit) {
    this.observers.notifyEachObserver(delegate = delegate)
}

fun <O> Observable<O>.removeObserver(observer: O) {
    this.observers.removeObserver(observer = observer)
}

/**
 * Suspends while suspendNotifyObservers runs the suspending delegate.
 */
suspend fun <O> Observable<O>.awaitChange(delegate: suspend (O) -> Unit) {
    this.observers.suspendNotifyObservers(delegate = delegate)
}
