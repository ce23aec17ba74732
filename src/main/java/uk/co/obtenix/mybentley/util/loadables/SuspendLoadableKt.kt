/*
 * Adds state predicates, a factory and a fire-and-forget reload helper for SuspendLoadable.
 */
@file:JvmName("SuspendLoadableKt")

package uk.co.obtenix.mybentley.util.loadables

import kotlinx.coroutines.launch
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.result.Result
import uk.co.obtenix.mybentley.common.data.WorkerHandler

fun SuspendLoadable<*, *>.isError() = stateBindable.value == SuspendLoadable.State.Error
/**
 * This tests the update time rather than the value, so after a successful load that returned null
 * it is false.
 */
fun SuspendLoadable<*, *>.hasNoValue() = lastUpdatedBindable.value == null
/**
 * Loading and NotYetLoaded are not settled, but an Error after an earlier success is.
 */
fun SuspendLoadable<*, *>.isSettled() =
    stateBindable.value == SuspendLoadable.State.Loaded ||
    stateBindable.value == SuspendLoadable.State.Error

/**
 * createSuspendLoadable for loads whose error type is any SDKError.
 */
fun <ResultType> suspendLoadable(
    name: String,
    initialLoadableResult: LoadableResult<ResultType>? = null,
    block: suspend (ResultType?) -> Result<ResultType, SDKError>
): SuspendLoadable<ResultType, SDKError> = createSuspendLoadable(name, initialLoadableResult, block)

fun <ResultType, ErrorType : SDKError> createSuspendLoadable(
    debugDescription: String,
    initialLoadableResult: LoadableResult<ResultType>? = null,
    block: suspend (ResultType?) -> Result<ResultType, ErrorType>
) : SuspendLoadable<ResultType, ErrorType> {
    return SuspendLoadable(
        debugDescription,
        initialLoadableResult,
        block
    )
}

/*

    Convenience method for launching SuspendLoadable.reload() asynchronously

 */
fun <ResultType, ErrorType : SDKError> SuspendLoadable<ResultType, ErrorType>.reloadAsync(
    onResult: ((Result<ResultType, ErrorType>) -> Unit)? = null)
{
    // This launches reload in WorkerHandler's coroutine scope and returns at once;
    // onResult receives both successes and failures once the reload finishes.
    WorkerHandler.launch {
        val result = reload()
        onResult?.invoke(result)
    }
}
