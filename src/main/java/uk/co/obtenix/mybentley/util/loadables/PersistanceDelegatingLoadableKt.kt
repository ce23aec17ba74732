/*
 * Factory that builds a PersistenceDelegatingSuspendLoadable with its error type fixed to
 * SDKError, so callers only name the result type. The block and the initial result are passed
 * through unchanged.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.util.PersistenceDelegate

fun <ResultType : Any> createPersistenceDelegatingSuspendLoadable(
    debugDescription: String,
    initialLoadableResult: LoadableResult<*>?,
    persistenceDelegate: PersistenceDelegate,
    block: suspend (cancellationSignal: Any?) -> Result<ResultType, SDKError>
): PersistenceDelegatingSuspendLoadable<ResultType, SDKError>
{
    return PersistenceDelegatingSuspendLoadable(
        debugDescription,
        initialLoadableResult,
        persistenceDelegate,
        block
    )
}
