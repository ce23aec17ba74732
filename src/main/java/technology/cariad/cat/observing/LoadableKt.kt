/*
 * Extension functions read a Loadable's current result, state and value straight from its
 * StateFlows without suspending. They also fetch a result either by callback or by suspension, and
 * both paths go through reload when no cached result exists. createProxy and createBiProxy build a
 * Loadable from an optional initial result and a loading function, then wrap it in Loadable.Proxy.
 * mapStateFlow derives a read-only StateFlow whose value is computed from the source on every read
 * instead of being stored.
 */
package technology.cariad.cat.observing

import java.time.Instant
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.worker.WorkerHandler

/**
 * Every read of value runs function again, so function should be cheap and free of side effects;
 * collectors only receive mapped values that differ from the previous one.
 */
fun <T, R> StateFlow<T>.mapStateFlow(function: (T) -> R): StateFlow<R> = mapToStateFlow(this, function)

/**
 * Returns the last time this [Loadable] was updated.
 * If the [Loadable] has no result yet, this will return null.
 */
fun <T> Loadable<T, *>.lastUpdatedAt(): Instant? = result()?.loadedAt

/**
 * Returns the [LoadableResult] associated to this [Loadable].
 *
 * This is a non-blocking call, and uses the current value of the `StateFlow` `resultFlow`
 */
fun <T> Loadable<T, *>.result(): LoadableResult<T>? = resultFlow.value

/**
 * Returns the current [LoadingState] of this [Loadable].
 *
 * This is a non-blocking call, and uses the current value of the `StateFlow` `loadingStateFlow`
 */
fun <T, E> Loadable<T, E>.state(): LoadingState<E> = loadingStateFlow.value

/**
 * Returns the current value of this [Loadable], taken from the `StateFlow` `valueFlow`.
 */
fun <T> Loadable<T, *>.value(): T? = valueFlow.value

/**
 * Starts a load through [Loadable.internalReload]: unless [force] is set, a load that is already
 * running is joined instead of restarted. The optional [waiter] is resumed with its outcome.
 */
fun <T, E> Loadable<T, E>.reload(waiter: Continuation<Result<T, E>>? = null, force: Boolean = false) =
    internalReload(waiter, force)

/**
 * Puts the result handling on the Worker queue instead of processing immediately.
 * If this [Loadable] already has a result, it is passed to [resultHandler]; otherwise the
 * result is requested through [observeResult].
 */
fun <T, E> Loadable<T, E>.handleResultAsync(resultHandler: ((Result<T, E>) -> Unit)?) {
    val loadable = this
    // The cached result is read when the worker runs this block, not when handleResultAsync is
    // called, so a result that arrives in between is still used. A null resultHandler always takes
    // the else branch, which still calls reload.
    WorkerHandler.postFunction {
        val result = loadable.result()
        if (result != null && resultHandler != null) {
            // A cached result is always reported as Success, and its loadedAt is not passed on.
            resultHandler(Success(result.value))
        } else {
            loadable.observeResult(resultHandler)
        }
    }
}

/**
 * Requests the result via [reload], passing it to [resultHandler] once it becomes available.
 */
internal fun <T, E> Loadable<T, E>.observeResult(resultHandler: ((Result<T, E>) -> Unit)? = null) {
    // The continuation runs in the Loadable's own coroutineContext, and getOrThrow rethrows a
    // failure delivered by reload instead of handing it to resultHandler.
    reload(Continuation(this.coroutineContext) { result ->
        resultHandler?.invoke(result.getOrThrow())
    }, false)
}

/**
 * If this [Loadable] already has a result, it is returned immediately.
 * Otherwise the call suspends until [suspendForResult] delivers one.
 */
internal suspend fun <T, E> Loadable<T, E>.awaitResult(): Result<T, E> {
    this.result()?.let {
        return Success(it.value)
    }
    // This is reached only when no cached result exists; the caller stays suspended until reload
    // resumes the continuation, and a failure resumed through it is thrown here.
    return suspendForResult()
}

/**
 * Invokes [reload] and suspends until its result is delivered.
 */
internal suspend fun <T, E> Loadable<T, E>.suspendForResult(): Result<T, E> = suspendCoroutine { continuation ->
    reload(continuation, false)
}

/**
 * Creates a [Loadable], wrapping it in a proxy that will fetch using [loadingHandler]
 */
fun <T, E> createProxy(
    result: LoadableResult<T>?,
    loadingHandler: ((Result<T, E>) -> Unit) -> Unit
) = Loadable.Proxy(
    Loadable(
        result,
        loadingHandler
    )
)

/**
 * Creates a [Loadable], wrapping it in a proxy that will fetch using [loadingHandler]
 */
fun <T, E> createBiProxy(
    result: LoadableResult<T>? = null,
    loadingHandler: suspend (LoadingContext<T, E>) -> LoadingResult<T, E>
) = Loadable.Proxy(
    Loadable(
        result,
        loadingHandler
    )
)

private fun <T, R> mapToStateFlow(
    flow: StateFlow<T>,
    function: (T) -> R
): StateFlow<R> = object : StateFlow<R> {

    override suspend fun collect(collector: FlowCollector<R>): Nothing {
        flow.map(function).distinctUntilChanged().collect(collector)
        // Collecting a StateFlow never completes normally, so this line only satisfies the Nothing
        // return type and runs only if the source flow's collection ends.
        throw IllegalStateException("Collecting from a StateFlow should never return, so this should never be reached")
    }

    override val replayCache: List<R>
        get() = listOf(value)

    override val value: R
        get() = function(flow.value)
}
