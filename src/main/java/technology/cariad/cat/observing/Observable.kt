/*
 * A deprecated observer contract: implementers expose an Observers registry that the extension
 * functions use.
 */
package technology.cariad.cat.observing

@Deprecated(message = "Use StateFlow, SharedFlow or Flow")
interface Observable<Observer> {
    val observers: Observers<Observer>
}
