/*
 * Holds one lazily loaded value with its load time, last error and a bindable loading state. load
 * queues the caller's callback and, unless a load is already running, sets LOADING and calls the
 * loading handler with a completion callback. Callers arriving mid-load only queue their callback
 * and share that load's outcome. On completion the value or error is stored, the state becomes
 * LOADED or ERROR, every queued callback runs once, and listeners are notified. Subclasses can
 * override the getters and setters to move storage elsewhere.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.mutableBindableOf
import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.ValueBindable
import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.CopyOnWriteArraySet
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success
import technology.cariad.cat.utility.result.Result as SdkResult
import uk.co.obtenix.mybentley.util.kotlin.atCurrentOffset

open class DefaultLoadableWithResult<Result, ErrorType : SDKError>(
    val debugDescription: String,
    initialResult: LoadableResult<Result>?,
    private val loadingHandler: LoadingHandler<Result, ErrorType>) : DefaultDependentBindable(), LoadableWithResult<Result, ErrorType>, ValueBindable<Result?> {

    private var result: LoadableResult<Result>? = initialResult
    private var error: SDKError? = null
    /**
     * A set, so registering the same callback instance twice still invokes it only once per load.
     */
    private val resultCallbacks: MutableSet<ResultCallback<Result, ErrorType>> = CopyOnWriteArraySet()
    private val loadingStateBindable = mutableBindableOf(if (initialResult == null) LoadableWithResult.LoadingState.NOT_YET_LOADED else LoadableWithResult.LoadingState.LOADED)
    /**
     * Computed once at construction; later state changes appear only on loadingStateBindable.
     */
    val loadingState: LoadableWithResult.LoadingState = if (initialResult == null) LoadableWithResult.LoadingState.NOT_YET_LOADED else LoadableWithResult.LoadingState.LOADED

    override val value: Result?
        get() = getResult()?.value

    override fun getLastUpdated(): OffsetDateTime? = getResult()?.lastUpdated?.atCurrentOffset()

    override fun getDescription() = debugDescription

    override fun toString() = "Loadable(${getDescription()}, lastUpdated='${getLastUpdated()}')"

    override fun requestLoad(requestCallback: ResultCallback<Result, ErrorType>?) = load(requestCallback)

    override fun getValueBindable(): ValueBindable<LoadableWithResult.LoadingState> = loadingStateBindable

    override fun loadIfNeeded(callback: ResultCallback<Result, ErrorType>?) {
        // A stored result whose value is null counts as not loaded and triggers a load.
        getResult()?.value.let {
            if (it == null) {
                load(callback)
            } else {
                callback?.invoke(Success(it))
            }
        }
    }

    fun load(resultCallback: ResultCallback<Result, ErrorType>?) {
        if (resultCallback != null) {
            resultCallbacks.add(resultCallback)
        }
        // The callback was queued first, so a caller arriving during a running load still receives
        // that load's result.
        if (getValueBindable().value != LoadableWithResult.LoadingState.LOADING) {
            loadingStateBindable.value = LoadableWithResult.LoadingState.LOADING
            invokeLoader(completionCallback())
        }
    }

    open fun invokeLoader(resultCallback: ResultCallback<Result, ErrorType>) {
        loadingHandler.invoke(resultCallback)
    }

    fun completionCallback(): ResultCallback<Result, ErrorType> =
        { onLoadComplete(it) }

    open fun setError(e: SDKError?) {
        error = e
    }

    open fun setResult(result: LoadableResult<Result>?) {
        this.result = result
    }

    open fun getResult(): LoadableResult<Result>? = result

    open fun getError(): SDKError? = error

    open fun refresh() = load(null)

    /**
     * The stored error is left unchanged.
     */
    open fun reset() {
        loadingStateBindable.value = LoadableWithResult.LoadingState.NOT_YET_LOADED
        setResult(null)
        notifyChanged()
    }

    open fun notifyChanged() = recompute()

    private fun onLoadComplete(it: SdkResult<Result, ErrorType>) {
        var actualResult: SdkResult<Result, ErrorType>
        when (it) {
            is Failure -> {
                setError(it.error)
                // The previous result is kept, so value still returns the last successful value
                // after a failure.
                loadingStateBindable.value = LoadableWithResult.LoadingState.ERROR
                actualResult = Failure(it.error)
            }
            is Success -> {
                // The timestamp is the completion time, not the time the load started.
                setResult(LoadableResult(it.result, Instant.now()))
                setError(null)
                loadingStateBindable.value = LoadableWithResult.LoadingState.LOADED
                actualResult = Success(it.result)
            }
        }

        // Callbacks are copied and the set is cleared before invoking them, so a callback that
        // starts another load registers for that next load instead of receiving this result.
        val callbacks = CopyOnWriteArraySet(resultCallbacks)
        resultCallbacks.clear()
        callbacks.forEach { callback -> callback.invoke(actualResult) }
        notifyChanged()
    }
}
