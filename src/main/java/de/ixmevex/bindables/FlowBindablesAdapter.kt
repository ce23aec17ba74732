/*
 * Bridges StateFlow and bindables both ways: a StateFlow becomes a bindable that rereads the
 * flow's value on each emission, and a bindable becomes a cold Flow of its values.
 */
package de.ixmevex.bindables

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

fun <T> StateFlow<T>.asBindable(context: CoroutineContext = EmptyCoroutineContext,
                                timeoutInMs: Long = 5000): ValueBindable<T?> =
        CoroutineBindable(getter = { value }, context = context, timeoutInMs = timeoutInMs, initialiser = { collect { recompute() } })

fun <T> ValueBindable<T>.asFlow(scope: CoroutineScope? = null, notifyImmediately: Boolean = false): Flow<T> =
        flow {
            // Conflated, so trySend never waits and a slow collector sees only the newest value.
            val channel = Channel<T>(Channel.CONFLATED)

            val observer: () -> Unit = {
                channel.trySend(value)
            }

            observe(notifyImmediately, scope, observer)

            try {
                for (e in channel) {
                    emit(e)
                }
            } finally {
                // Removal is launched separately because it has to run even when the collector was
                // cancelled.
                GlobalScope.launch {
                    removeObserver(observer)
                }
            }
        }
