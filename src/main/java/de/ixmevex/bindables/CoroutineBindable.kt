/*
 * A value bindable fed by a coroutine: while it is active, initialiser runs in a scope on the main
 * thread (plus context) and calls recompute whenever the source changes; once the last observer is
 * gone the coroutine is cancelled after timeoutInMs, so a quick re-observe keeps it running. The
 * value is read through getter.
 */
package de.ixmevex.bindables

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CoroutineBindable<T>(
        private val getter: () -> T,
        context: CoroutineContext,
        private val timeoutInMs: Long,
        private val initialiser: suspend CoroutineBindable<T>.() -> Unit
) : DefaultDependentBindable(), ValueBindable<T> {

    private val scope = CoroutineScope(Dispatchers.Main.immediate + context)
    private var job: Job? = null
    private var stopJob: Job? = null

    override val value: T
        get() = getter()

    override fun onActive() {
        super.onActive()
        stopJob?.cancel()
        stopJob = null
        if (job?.isActive != true) {
            job = scope.launch { initialiser() }
        }
    }

    override fun onInactive() {
        super.onInactive()
        stopJob = scope.launch {
            delay(timeoutInMs)
            job?.cancel()
            job = null
        }
    }
}
