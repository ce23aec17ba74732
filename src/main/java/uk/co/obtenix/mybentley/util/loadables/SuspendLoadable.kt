/*
 * Keeps the result of a suspend loader block in four holders: state, value, error and last-update
 * time, seeded from an optional LoadableResult. reload runs the block and writes either the
 * success or the failure into the holders. Reads go through the open bindables and getValue, so
 * toString and toLoadableResult see any subclass overrides.
 */
package uk.co.obtenix.mybentley.util.loadables

import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.toMutableBindable
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

open class SuspendLoadable<ResultType, ErrorType : SDKError> (
    val debugDescription: String,
    private val initialLoadableResult: LoadableResult<ResultType>? = null,
    private val block: suspend (ResultType?) -> Result<ResultType, ErrorType>
) : DefaultDependentBindable(), ValueBindable<ResultType?> {

    sealed class State {
        data object Error :      State() { override fun toString() = "Error" }
        data object Loaded :     State() { override fun toString() = "Loaded" }
        data object Loading :    State() { override fun toString() = "Loading" }
        data object NotYetLoaded : State() { override fun toString() = "NotYetLoaded"  }
    }

    private val stateHolder: MutableBindable<State> = initialState().toMutableBindable()
    private val valueHolder: MutableBindable<ResultType?> = initialValue().toMutableBindable()
    private val errorHolder: MutableBindable<SDKError?> = initialError().toMutableBindable()
    private val lastUpdatedHolder: MutableBindable<Instant?> = initialLastUpdated().toMutableBindable()

    open val stateBindable: ValueBindable<State> get() = stateHolder
    open val errorBindable: ValueBindable<SDKError?> get() = errorHolder
    open val lastUpdatedBindable: ValueBindable<Instant?> get() = lastUpdatedHolder

    override val value: ResultType?
        get() = valueHolder.value

    /**
     * This returns null while no update time is known; otherwise it pairs the value, read through
     * the overridable getValue, with that time.
     */
    fun toLoadableResult(): LoadableResult<ResultType>? {
        val lastUpdated = lastUpdatedBindable.value ?: return null

        return LoadableResult(
            value = this.value,
            lastUpdated = lastUpdated
        )
    }

    private fun initialError(): SDKError? = null

    private fun initialLastUpdated() = initialLoadableResult?.lastUpdated

    /**
     * The state depends only on the seed's value, so a seed whose value is null starts
     * NotYetLoaded yet keeps its lastUpdated time.
     */
    private fun initialState() =
        if (initialLoadableResult?.value != null) State.Loaded else State.NotYetLoaded

    private fun initialValue() = initialLoadableResult?.value

    open suspend fun reload(): Result<ResultType, ErrorType> {
        // Loading is set in the caller's context before the block is dispatched.
        stateHolder.value = State.Loading

        // The block receives the previous value, or null before any load, and runs on the IO
        // dispatcher.
        val result = withContext(Dispatchers.IO) { block(valueHolder.value) }
        return when (result) {
            is Success -> {
                // The old and new values are compared by equals; recompute() runs only on a real
                // change, while the timestamp is refreshed on every success.
                val changed = valueHolder.value != result.result
                valueHolder.value = result.result
                errorHolder.value = null
                stateHolder.value = State.Loaded
                // The timestamp is written last: an observer of the update (the consent state reads
                // state and value on it) finds the value, cleared error and Loaded already set.
                lastUpdatedHolder.value = Instant.now()
                if (changed) recompute()
                result
            }
            is Failure -> {
                // A failure keeps the previous value and lastUpdated.
                errorHolder.value = result.error
                stateHolder.value = State.Error
                result
            }
        }
    }

    /**
     * This delegates to reload, so an override of reload also changes it.
     */
    open suspend fun reloadSuspending() = reload()

    override fun toString() = "SuspendLoadable("+
            debugDescription+", state=" + stateBindable.value +
            ", lastUpdated='" + lastUpdatedBindable.value + "')"
}
