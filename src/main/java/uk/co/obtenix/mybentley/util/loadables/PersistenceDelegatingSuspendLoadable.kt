/*
 * SuspendLoadable that saves state through its PersistenceDelegate after each successful reload.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.util.PersistenceDelegate

open class PersistenceDelegatingSuspendLoadable<ResultType : Any, ErrorType : SDKError>(
    debugDescription: String,
    initialLoadableResult: LoadableResult<*>?,
    private val persistenceDelegate: PersistenceDelegate,
    block: suspend (cancellationSignal: Any?) -> Result<ResultType, ErrorType>
) : SuspendLoadable<ResultType, ErrorType>(
    debugDescription,
    @Suppress("UNCHECKED_CAST") (initialLoadableResult as LoadableResult<ResultType>?),
    block
) {

    /**
     * Reloads the data and persists it if the reload was successful.
     */
    override suspend fun reload(): Result<ResultType, ErrorType> {
        val result = super.reload()
        // Only a Success triggers persist; a Failure is returned without saving. persist runs
        // after super.reload() has completed.
        if (result is Success<*, *>) {
            persistenceDelegate.persist()
        }
        // The caller receives the superclass result unchanged in either case.
        return result
    }
}
