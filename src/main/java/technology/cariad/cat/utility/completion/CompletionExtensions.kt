/*
 * Connects callbacks that report an optional error to coroutines and to result-based handlers.
 * asResultHandler adapts such a callback so it can take a Result.
 */
package technology.cariad.cat.utility.completion

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result

/**
 * Handle completion callback.
 * @param function Gets the completion callback, which is given the error object if failed and
 * nothing if succeeded.
 */
public suspend inline fun <ErrorType> awaitCallback(crossinline function: ((ErrorType?) -> Unit) -> Unit) = suspendCoroutine<ErrorType?> { cont ->
    function { cont.resume(it) }
}

public fun <ErrorType> ((ErrorType?) -> Unit).asResultHandler(): (Result<Unit, ErrorType>) -> Unit = {
    handleResult(this, it)
}

public fun <ErrorType> handleResult(function: (ErrorType?) -> Unit, result: Result<Unit, ErrorType>) {
    // A Failure forwards its error. Any other result counts as success and passes null.
    if (result is Failure) {
        function(result.error)
    } else {
        function(null)
    }
}
