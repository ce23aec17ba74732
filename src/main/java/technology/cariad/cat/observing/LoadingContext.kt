/*
 * Holds a Loadable under a mutex for one load, so a handler can read its last value and refresh
 * time and then produce a LoadingResult. Every result path clears the loadable, so reads made
 * after that return null. The reads and the clearing go through the same lock, so they never
 * interleave.
 */
package technology.cariad.cat.observing

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LoadingContext<ValueType, ErrorType>(
    loadable: Loadable<ValueType, ErrorType>
) {
    /**
     * Nullable so the context can be spent: it is set to null once a result is made, and after
     * that the reads above return null.
     */
    private var loadable: Loadable<ValueType, ErrorType>? = loadable
    private val mutex = Mutex()

    suspend fun currentValueOrNull(): ValueType? {
        return mutex.withLock {
            loadable?.let { loadable ->
                loadable.value()
            }
        }
    }

    suspend fun refreshedAtOrNull() = mutex.withLock {
        loadable?.let { loadable ->
            loadable.lastUpdatedAt()
        }
    }

    suspend fun failure(error: ErrorType): LoadingResult<ValueType, ErrorType> {
        this.resetLoadable()
        return LoadingResult.Failure(error)
    }

    suspend fun newValue(newValue: ValueType): LoadingResult<ValueType, ErrorType> {
        this.resetLoadable()
        return LoadingResult.NewValue(newValue)
    }

    suspend fun unchangedValue(): LoadingResult<ValueType, ErrorType> {
        val unchangedValue = mutex.withLock {
            val loadableResult = loadable?.let { loadable -> loadable.result() }
            // Throws if the loadable was already reset or its result has no value, for example on
            // a second unchangedValue call.
            val value = loadableResult?.value ?: throw IllegalStateException(
                "unchangedValue() called when the loadable haven't had a result. Please check your LoadingHandler implementation!"
            )

            // Cleared inside the same lock as the read, so no other call can see the value after
            // it has been used.
            this.loadable = null
            value
        }
        return LoadingResult.UnchangedValue(unchangedValue)
    }

    suspend fun resetLoadable() {
        mutex.withLock {
            this.loadable = null
        }
    }
}
