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

suspend fun <ValueType, ErrorType> Result<ValueType, ErrorType>.toLoadingResult(
    context: LoadingContext<ValueType, ErrorType>
): LoadingResult<ValueType, ErrorType> {
    return when (this) {
        is Success -> context.newValue(result)
        is Failure -> context.failure(error)
    }
}

/**
 * The predicate defaults to ==; pass a different one, for example an identity check, to decide
 * when a new value counts as unchanged.
 */
suspend fun <ValueType, ErrorType> Result<ValueType, ErrorType>.toLoadingResultWithPredicate(
    context: LoadingContext<ValueType, ErrorType>,
    equalsPredicate: (ValueType?, ValueType?) -> Boolean = { a, b -> a == b }
): LoadingResult<ValueType, ErrorType> {
    return when (this) {
        is Success -> context.newValueOrUnchanged(
            value = result, equalsPredicate = equalsPredicate
        )

        is Failure -> context.failure(error)
    }
}
