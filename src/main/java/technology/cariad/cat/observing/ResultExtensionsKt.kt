/*
 * Converts a Result into a LoadingResult through the given LoadingContext. A Success passes its
 * result to newValue, or to newValueOrUnchanged together with an equality predicate, and a Failure
 * passes its error to failure. Each when has no else branch, so Success and Failure must cover
 * every Result for this to compile.
 */
package technology.cariad.cat.observing

import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

suspend fun Result<*>.toLoadingResult(context: LoadingContext): LoadingResult<*> {
    return when (this) {
        is Success -> context.newValue(result)
        is Failure -> context.failure(error)
    }
}

/**
 * The predicate defaults to ==; pass a different one, for example an identity check, to decide
 * when a new value counts as unchanged.
 */
suspend fun Result<*>.toLoadingResultWithPredicate(
    context: LoadingContext,
    equalsPredicate: (Any?, Any?) -> Boolean = { a, b -> a == b }
): LoadingResult<*> {
    return when (this) {
        is Success -> context.newValueOrUnchanged(
            value = result, equalsPredicate = equalsPredicate
        )

        is Failure -> context.failure(error)
    }
}
