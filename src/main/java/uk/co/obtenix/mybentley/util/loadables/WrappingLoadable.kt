/*
 * Adapts a library Loadable into a SuspendLoadable, passing its values and errors through the
 * transforms the caller supplies. Two coroutines, launched on the wrapped loadable, collect its
 * loading-state flow and its result flow. A state change invalidates one computed bindable, and
 * the state and error bindables are derived from it. A result refreshes the cached value,
 * invalidates observers if the value changed, and triggers persistence. Reloading suspends on the
 * wrapped loadable instead of using the base loading handler.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.computedValueBindable

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import de.ixmevex.bindables.ValueBindable

import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.observing.LoadingState
import technology.cariad.cat.observing.lastUpdatedAt
import technology.cariad.cat.observing.state
import technology.cariad.cat.observing.suspendForResult
import technology.cariad.cat.observing.value
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

import uk.co.obtenix.mybentley.util.PersistenceDelegate
import uk.co.obtenix.mybentley.util.kotlin.logFailure

open class WrappingLoadable<ResultType : Any, FWResultType : Any, ErrorType : SDKError, FWErrorType : SDKError>(
    debugDescription: String,
    private val persistenceDelegate: PersistenceDelegate?,
    private val wrappingLoadable: Loadable<*, *>,
    private val valueTransform: (Any) -> ResultType,
    private val errorTransform: (SDKError) -> ErrorType?,
) : SuspendLoadable<ResultType, ErrorType>(
    debugDescription = debugDescription,
    // Loading is delegated to the wrapped loadable, see reload()
    block = { throw IllegalStateException("Loading-Handler should never be called") },
) {

    // Holds the wrapped loadable's state; stateBindable and errorBindable both depend on it, so
    // one invalidation recomputes both.
    private val loadingStateBindable =
        computedValueBindable { wrappingLoadable.state() }

    private val stateCollector = FlowCollector<LoadingState<*>> {
        loadingStateBindable.recompute()
    }

    override val stateBindable: ValueBindable<State> =
        computedValueBindable(loadingStateBindable) { mappedState() }

    override val errorBindable: ValueBindable<SDKError?> =
        computedValueBindable<SDKError?>(loadingStateBindable) { mappedError() }

    override val lastUpdatedBindable: ValueBindable<java.time.Instant?> =
        computedValueBindable { wrappingLoadable.lastUpdatedAt() }

    // Seeded from any value the wrapped loadable already holds, so value is available before the
    // first result is collected.
    private var loadedValue: ResultType? = when (val value = wrappingLoadable.value()) {
        null -> null
        else -> valueTransform(value)
    }

    private val resultCollector = FlowCollector<Any?> {
        lastUpdatedBindable.recompute()

        val newValue = wrappingLoadable.value()?.let { valueTransform(it) }
        // Compares with the current value so that an unchanged transformed result does not
        // invalidate observers; persist still runs on every result.
        if (value != newValue) {
            loadedValue = newValue
            recompute()
        }

        persistenceDelegate?.persist()
    }

    // Both collections run in the wrapped loadable's own scope through launch, and each flow
    // drops its current (replayed) value before it is collected: the bindables above already
    // read it.
    init {
        wrappingLoadable.launch {
            wrappingLoadable.loadingStateFlow
                .drop(1)
                .collect(stateCollector)
        }

        wrappingLoadable.launch {
            wrappingLoadable.resultFlow
                .drop(1)
                .collect(resultCollector)
        }
    }

    override val value: ResultType?
        get() = loadedValue

    private fun mappedState() =
        when (loadingStateBindable.value) {
            is LoadingState.NotYetLoaded -> State.NotYetLoaded
            is LoadingState.Loading -> State.Loading
            is LoadingState.Loaded -> State.Loaded
            is LoadingState.Error -> State.Error
        }


    // Yields null unless the state is Error; an Error state is then mapped through errorTransform,
    // which may itself return null.
    private fun mappedError(): SDKError? = ((loadingStateBindable.value as? LoadingState.Error<*>)?.error as? SDKError)?.let { sdkError ->
        errorTransform(sdkError)
    }

    // Awaits a result from the wrapped loadable and logs any failure, then applies valueTransform
    // on success (a loaded null stays null, as in resultCollector) or errorTransform on failure;
    // loadedValue is not set here and changes only in resultCollector.
    @Suppress("UNCHECKED_CAST")
    override suspend fun reload(): Result<ResultType, ErrorType> {
        val result = wrappingLoadable
            .suspendForResult()
            .logFailure("Could not reload WrappedLoadable('$debugDescription')")
        val transformedValue: Result<ResultType, SDKError> = when (result) {
            is Success -> Success<ResultType?, SDKError>(result.result?.let { valueTransform(it) }) as Result<ResultType, SDKError>
            is Failure -> Failure(result.error as SDKError)
        }
        return when (transformedValue) {
            is Success -> Success(transformedValue.result)
            is Failure -> Failure(errorTransform(transformedValue.error) as ErrorType)
        }
    }

    override fun toString(): String =
        StringBuilder()
            .append("WrappingLoadable($debugDescription")
            .append(", state=${stateBindable.value}")
            .append(", lastUpdated='${lastUpdatedBindable.value}'")
            .append(")")
            .toString()
}
