/*
 * Connects callbacks that report an optional UtilityError to coroutines and to result-based
 * handlers. asResultHandler adapts such a callback so it can take a UtilityResult.
 */
package technology.cariad.cat.utility.completion

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.utility.result.Failure

/**
 * Handle completion callback.
 * @param function Gets the completion callback, which is given the error object if failed and
 * nothing if succeeded.
 */
public suspend inline fun awaitCallback(crossinline function: ((UtilityError?) -> Unit) -> Unit) = suspendCoroutine<UtilityError?> { cont ->
    function { cont.resume(it) }
}

public fun ((UtilityError?) -> Unit).asResultHandler(): (UtilityResult<Unit>) -> Unit = {
    handleResult(this, it)
}

public fun handleResult(function: (UtilityError?) -> Unit, result: UtilityResult<Unit>) {
    // A Failure forwards its error. Any other result counts as success and passes null.
    if (result is Failure) {
        function(result.error)
    } else {
        function(null)
    }
}
