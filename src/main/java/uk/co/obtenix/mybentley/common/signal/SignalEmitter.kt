/*
 * Maps each subscribed signal to the callback lambda registered through observe, so unsubscribe can
 * hand that same lambda object to removeObserver. Each constructor dependency is subscribed with a
 * signal that calls propagate here.
 */
package uk.co.obtenix.mybentley.common.signal

import de.ixmevex.bindables.DefaultBindable
import de.ixmevex.bindables.observe
import uk.co.obtenix.mybentley.util.kotlin.selfReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class SignalEmitter(
    dependencies: List<SignalEmitter> = emptyList(),
) : DefaultBindable() {

    private val subscriptions = mutableMapOf<Signal, () -> Unit>()

    init {
        dependencies.forEach {
            it.subscribe(fromCallback { propagate() })
        }
    }

    fun subscribe(signal: Signal) {
        { signal.fire() }
            .also {
                subscriptions[signal] = it
                observe(callback = it)
            }
    }

    suspend fun awaitSignal() = suspendCoroutine<Unit> { continuation ->
        subscribe(selfReference<Signal> { reference ->
            fromCallback {
                // Unsubscribing itself before resuming makes the awaited signal one-shot, so the
                // continuation resumes at most once.
                unsubscribe(reference.self)
                continuation.resume(Unit)
            }
        })
    }

    fun propagate() {
        recompute()
    }

    fun unsubscribe(signal: Signal) {
        subscriptions.remove(signal)?.let(this::removeObserver)
    }

}
