/*
 * Observers that register an observer through observeWithCurrentState and can then run the
 * constructor delegate on that observer alone, so it learns the current state. The delegate runs
 * in the given scope, or directly when there is none.
 */
package technology.cariad.cat.observing

import kotlinx.coroutines.CoroutineScope

/**
 * Extension of [Observers] which immediately notifies each newly added observer with its current state using [notifyCurrentStateDelegate].
 */
@Deprecated("Using StateObservers is considered legacy API. Use StateFlow types with SDKOutputs instead.")
open class StateObservers<Observer : Any?>(private val notifyCurrentStateDelegate: (Observer) -> Unit) :
    Observers<Observer>(), StateObservable<Observer> {

    /**
     * Returns itself, so the instance serves as its own StateObservable.
     */
    override val observers: StateObservers<Observer>
        get() = this

    /**
     * @param notifyScope Specifies job/coroutine scope in which the [notifyCurrentStateDelegate] will be called.
     */
    fun observeWithCurrentState(
        notifyCurrentState: Boolean, notifyScope: CoroutineScope?, observer: Observer
    ) {
        // The observer is added before it is notified, so it is already registered when later
        // changes occur. If it was already present, the add is skipped, but the current-state
        // notification below still runs.
        addObserver(notifyScope, observer)

        if (notifyCurrentState) {
            notifyObserver(notifyScope, observer, notifyCurrentStateDelegate)
        }
    }
}
