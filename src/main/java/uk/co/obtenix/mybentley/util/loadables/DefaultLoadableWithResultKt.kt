/*
 * Extension helpers: isLoaded checks the bindable loading state, and awaitLoaded suspends until
 * loadIfNeeded reports a result, whether success or failure.
 */
package uk.co.obtenix.mybentley.util.loadables

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.utility.error.SDKError

fun LoadableWithResult<*, *>.isLoaded(): Boolean = getValueBindable().value == LoadableWithResult.LoadingState.LOADED

suspend fun <Result, ErrorType : SDKError> LoadableWithResult<Result, ErrorType>.awaitLoaded() = suspendCoroutine<Unit> { continuation ->
    loadIfNeeded {
        continuation.resume(Unit)
    }
}
