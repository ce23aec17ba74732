/*
 * Narrows an Observable so that its observers are StateObservers. This lets callers such as
 * observe register an observer and have it told the current state immediately.
 */
package technology.cariad.cat.observing

/**
 * Observable with [StateObservers] which notifies each newly added observer with latest state.
 * @see [StateObservers]
 */
@Deprecated("Using StateObservables is considered legacy API. Use StateFlow types with SDKOutputs instead.")
interface StateObservable<Observer : Any?> : Observable<Observer> {
    /**
     * The return type is narrowed so callers can reach observeWithCurrentState without a cast.
     */
    override val observers: StateObservers<Observer>
}
