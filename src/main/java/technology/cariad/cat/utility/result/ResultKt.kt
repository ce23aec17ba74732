/*
 * Extension helpers that reshape a Result by branching on Success or Failure. Each returns a new
 * Result and leaves the receiver as it is.
 */
@file:JvmName("ResultKt")

package technology.cariad.cat.utility.result

/**
 * Only a Success reaches transform. A Failure is rebuilt with the same error so that its result
 * type parameter can change.
 */
inline fun <ResultType, ErrorType, OtherResultType> Result<ResultType, ErrorType>.map(transform: (ResultType) -> OtherResultType): Result<OtherResultType, ErrorType> {
    return when (this) {
        is Success -> Success(transform(this.result))
        is Failure -> Failure(this.error)
    }
}

/**
 * A Success is rebuilt so that its error type parameter can change, and the result value is
 * carried over.
 */
inline fun <ResultType, ErrorType, OtherErrorType : Any> Result<ResultType, ErrorType>.mapError(transform: (ErrorType) -> OtherErrorType): Result<ResultType, OtherErrorType> {
    return when (this) {
        is Success -> Success(this.result)
        is Failure -> Failure(transform(this.error))
    }
}

/**
 * The lambda receives the whole Result, so it can turn a Success into a Failure or the reverse.
 */
inline fun <ResultType, ErrorType, OtherResultType, OtherErrorType : Any> Result<ResultType, ErrorType>.transform(
    transform: (original: Result<ResultType, ErrorType>) -> Result<OtherResultType, OtherErrorType>
): Result<OtherResultType, OtherErrorType> {
    return transform(this)
}

/**
 * Returns null for a Failure, and also for a Success whose result is itself null.
 */
fun <ResultType, ErrorType> Result<ResultType, ErrorType>.getResultOrNull() =
    (this as? Success<ResultType, ErrorType>)?.result

fun <ResultType, ErrorType> Result<ResultType, ErrorType>.getErrorOrNull() =
    (this as? Failure<ResultType, ErrorType>)?.error

/**
 * Changes the result type of a Failure and keeps the same error.
 */
fun <OtherResultType, ErrorType : Any> Failure<*, ErrorType>.convert() =
    Failure<OtherResultType, ErrorType>(error)
