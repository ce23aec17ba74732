/*
 * Keeps a single loaded value together with its timestamp and loading state, and publishes both as
 * state flows that listeners can observe. A reload runs the loading handler in a coroutine on the
 * worker scope and then passes its outcome to handle, which stores the result, updates the state
 * and resumes every suspended caller. A mutex guards the result, the state and the set of waiting
 * continuations, so reset, write and handle never interleave. Proxy is the way to request a load
 * and suspend until its outcome arrives.
 */
package technology.cariad.cat.observing

import java.time.Instant
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import technology.cariad.cat.utility.completion.awaitResult
import technology.cariad.cat.utility.coroutines.WorkerScope
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Success

/**
 * Holds a value that is loaded through a loading handler and exposes
 * its result and loading state as observable flows.
 */

open class Loadable<ValueType, ErrorType> (
    loadableResult: LoadableResult<ValueType>?,
    private val loadingHandlerWithContext: suspend (LoadingContext<ValueType, ErrorType>) -> LoadingResult<ValueType, ErrorType>,
) : CoroutineScope {
    /**
     * Every coroutine started by this loadable runs in this scope's context, through the
     * coroutineContext override.
     */
    private val workerScope = WorkerScope
    /**
     * The kotlinx Mutex is not reentrant, so setResult and updateLoadingState take no lock and
     * must only be called from code that already holds it.
     */
    private val mutex = Mutex()
    /**
     * These continuations wait for the outcome of the current load, and handle and reset always
     * resume and clear them as one step.
     */
    private val waiters = mutableSetOf<Continuation<technology.cariad.cat.utility.result.Result<ValueType, ErrorType>>>()

    /**
     * Adapts a callback-style handler by suspending on its completion and converting the delivered
     * Result with toLoadingResult.
     */
    constructor(
        loadableResult: LoadableResult<ValueType>? = null,
        loadingHandler: ((technology.cariad.cat.utility.result.Result<ValueType, ErrorType>) -> Unit) -> Unit
    ) : this(
        loadableResult = loadableResult,
        loadingHandlerWithContext = { context ->

            val result = awaitResult { completion -> loadingHandler(completion) }
            result.toLoadingResult(context)
        }
    )

    /**
     * Starts as Loaded when an initial result is passed in, and otherwise as NotYetLoaded.
     */
    private val mutableLoadingState = MutableStateFlow<LoadingState<ErrorType>>(
        loadableResult?.let { LoadingState.Loaded() } ?: LoadingState.NotYetLoaded()
    )

    /**
     * The current loading state of the loadable.
     */

    val loadingStateFlow = mutableLoadingState.asStateFlow()

    private val loadingStateNotifier = createNotifier { loadingStateFlow.value }

    /**
     * A live representation of current Result for this loadable.
     */

    private val mutableResult = MutableStateFlow(loadableResult)
    val resultFlow = mutableResult.asStateFlow()
    /**
     * This notifier fires on any change of result, including a new timestamp for the same value,
     * while valueChangedNotifier fires only when a caller reports that the value itself changed.
     */
    private val resultChangedNotifier = createNotifier { resultFlow.value }

    private val valueChangedNotifier = createNotifier { resultFlow.value?.value }

    /**
     * The current value of this loadable, or `null` if this loadable has
     * no value.
     */

    val valueFlow = resultFlow.mapStateFlow { it?.value }

    override val coroutineContext: CoroutineContext
        get() = workerScope.coroutineContext

    /**
     * Holds the Job of the coroutine that most recently started a load, so that a forced reload
     * can cancel it.
     */
    private var job: Job? = null

    /**
     * Clears the result and sets the loading state back to not-yet-loaded.
     * If a load is in progress, everyone awaiting its Result is resumed
     * with a failure taken from [cancelledError].
     */
    suspend fun reset(cancelledError: CancellableError<ErrorType>) {
        mutex.withLock {
            // Waiters are only collected while a load is running; otherwise none should be
            // pending.
            val awaitingWaiters = if (loadingStateFlow.value.isLoading) {
                val w = waiters.toSet()
                waiters.clear()
                w
            } else null
            // The value only counts as changed when there was a non-null value to clear.
            setResult(result = null, valueChanged = resultFlow.value?.value != null)
            updateLoadingState(newState = LoadingState.NotYetLoaded())

            awaitingWaiters?.let {
                for (waiter in it) {
                    waiter.resumeWith(Result.success(
                        Failure(cancelledError.error)
                    ))
                }
            }
        }
    }

    /**
     * Applies the given result to the loadable.
     * This method also notifies all interested listeners.
     * For this method to automatically update the loading state, use [handle].
     */

    private fun setResult(
        result: LoadableResult<ValueType>?,
        valueChanged: Boolean
    ) {
        val oldResult = mutableResult.getAndUpdate { result }

        // Listeners are told about the result only when the new result differs from the old one by
        // equality.
        if (oldResult != result)
            resultChangedNotifier.notifyChanged()

        if (valueChanged)
            valueChangedNotifier.notifyChanged()
    }

    /**
     * Applies the given loading state to this loadable.
     *
     * Does not affect result - see [setResult]
     * or [handle] for methods which manipulate results
     * _and_ update loading state.
     */

    private fun updateLoadingState(newState: LoadingState<ErrorType>) {

        val previousState = mutableLoadingState.getAndUpdate { newState }

        if (previousState != newState) {
            loadingStateNotifier.notifyChanged()
        }
    }

    internal fun getValueNotifier(): ObservableComputedValue<LoadableResult<ValueType>?> {
        return resultChangedNotifier.observableComputedValue
    }

    /**
     * Applies the given loading result to this loadable while it is loading
     * and resumes everyone awaiting the outcome.
     */

    private suspend fun handle(loadingResult: LoadingResult<ValueType, ErrorType>) {

        mutex.withLock {
            // A result that arrives after reset has moved the state out of Loading is discarded.
            if (!loadingStateFlow.value.isLoading)
                return

            var newResult: LoadableResult<ValueType>? = null
            var newState: LoadingState<ErrorType>
            var valueChanged = true
            var waiterValue: technology.cariad.cat.utility.result.Result<ValueType, ErrorType>
            var writeResult = true

            when (loadingResult) {

                is LoadingResult.NewValue -> {
                    newResult = LoadableResult(
                        value = loadingResult.newValue,
                        loadedAt = Instant.now(),
                    )

                    newState = LoadingState.Loaded()
                    waiterValue = Success(loadingResult.newValue)
                }

                is LoadingResult.UnchangedValue -> {
                    // An unchanged value still gets a fresh timestamp, so result listeners are
                    // notified while value listeners are not.
                    newResult = LoadableResult(
                        value = loadingResult.unchangedValue,
                        loadedAt = Instant.now(),
                    )

                    newState = LoadingState.Loaded()
                    valueChanged = false
                    waiterValue = Success(loadingResult.unchangedValue)
                }

                is LoadingResult.Failure -> {
                    // On failure the previous result stays in place and only the state becomes
                    // Error.
                    writeResult = false
                    newState = LoadingState.Error(loadingResult.error)
                    valueChanged = false
                    waiterValue = Failure(loadingResult.error)
                }
            }

            if (writeResult)
                setResult(result = newResult, valueChanged = valueChanged)

            updateLoadingState(newState = newState)

            // The set is copied before it is cleared so that resuming the waiters cannot affect
            // the iteration.
            val retrievedWaiters = waiters.toSet()
            waiters.clear()

            for (waiter in retrievedWaiters) {
                waiter.resumeWith(Result.success(waiterValue))
            }
        }
    }

    /**
     * Ends a load whose handler threw, restoring a settled state and resuming the waiters with
     * the thrown exception.
     */
    private suspend fun handleThrown(throwable: Throwable) {
        mutex.withLock {
            if (!loadingStateFlow.value.isLoading)
                return
            updateLoadingState(newState = resultFlow.value?.let { LoadingState.Loaded() } ?: LoadingState.NotYetLoaded())
            val retrievedWaiters = waiters.toSet()
            waiters.clear()
            for (waiter in retrievedWaiters) {
                waiter.resumeWith(Result.failure(throwable))
            }
        }
    }

    /**
     * Starts a load unless one is already running and [force] is false.
     * The optional [waiter] is resumed once the running load has finished.
     */
    fun internalReload(
        waiter: Continuation<technology.cariad.cat.utility.result.Result<ValueType, ErrorType>>?,
        force: Boolean,
    ) {

        launch {

            mutex.withLock {

                // The waiter is registered even when it joins a load that is already running, so
                // it receives that load's outcome.
                if (waiter != null) {
                    waiters.add(waiter)
                }

                if (loadingStateFlow.value.isLoading && !force)
                    return@launch

                // In a forced reload the previous coroutine is cancelled, but its waiters stay in
                // the set and are resumed by this load's handle.
                job?.cancel()
                updateLoadingState(newState = LoadingState.Loading())
                // Inside launch, coroutineContext refers to the newly launched coroutine, so this
                // stores that coroutine's own Job.
                job = coroutineContext[Job]
            }

            val loadingContext = LoadingContext(loadable = this@Loadable)

            // The handler runs outside the lock, so write and reset can proceed while it is
            // loading.
            val loadingResult = try {
                loadingHandlerWithContext(loadingContext)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                handleThrown(e)
                return@launch
            }

            handle(loadingResult = loadingResult)
        }
    }

    /**
     * Gives access to loading and writing the wrapped [Loadable].
     */

    class Proxy<ValueType, ErrorType>(val loadable: Loadable<ValueType, ErrorType>) {

        /**
         * Loads the value from the loading block you provided
         * when creating the Loadable and returns the outcome.
         */

        suspend fun load(): technology.cariad.cat.utility.result.Result<ValueType, ErrorType> = suspendCoroutine {
            // force is true, so every call starts a new load and cancels any load that is running.
            loadable.internalReload(it, true)
        }

        /**
         * Writes a new value into the loadable.
         */

        suspend fun write(newValue: ValueType) {
            loadable.write(newValue)
        }
    }

    /**
     * Directly writes the given [value] to the loadable.
     * This method also notifies all interested listeners.
     *
     * If this loadable is in a NotYetLoaded or Error state,
     * writing a value sets it to Loaded.
     */

    suspend fun write(value: ValueType) {
        mutex.withLock {
            val updatedResult = LoadableResult(
                value = value,
                loadedAt = Instant.now()
            )

            // The comparison is evaluated before setResult runs, so it compares against the old
            // value; for example, writing 5 over 5 notifies result listeners (new timestamp) but
            // not value listeners.
            setResult(
                result = updatedResult,
                valueChanged = value != resultFlow.value?.value
            )

            // If the Loadable is in the not-yet-loaded
            // state, we can say it is now loaded thanks
            // to this write.

            val currentState = this.loadingStateFlow.value
            // A Loading state is left untouched, so the outcome of a running load will later
            // replace the written value.
            if (currentState is LoadingState.NotYetLoaded ||
                currentState is LoadingState.Error
            ) {
                updateLoadingState(newState = LoadingState.Loaded())
            }
        }
    }
}
