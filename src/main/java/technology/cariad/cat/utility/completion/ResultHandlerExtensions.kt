package technology.cariad.cat.utility.completion

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import technology.cariad.cat.utility.result.Result

/**
 * Helper method for more fluent integration of a typical result handler in async-await code.
 * Suspends until the result handler is called and returns the [Result] passed to it.
 *
 * @param function is a lambda function getting the result handler.
 */
public suspend inline fun <ResultType, ErrorType> awaitResult(crossinline function: ((Result<ResultType, ErrorType>) -> Unit) -> Unit) = suspendCoroutine<Result<ResultType, ErrorType>> { cont ->
    function { cont.resumeWith(kotlin.runCatching { it }) }
}
