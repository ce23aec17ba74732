/*
 * Helpers for moving between an optional SDKError and the SDK's Success/Failure Result. They turn
 * a null or present error into a Result and pull the error back out. They also copy a Result and
 * log either outcome, returning the receiver so calls can be chained.
 */
package uk.co.obtenix.mybentley.util.kotlin

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.extensions.warnFailure
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success
import uk.co.obtenix.mybentley.errorhandling.technicalDescription

/**
 * Turns an optional SDKError into a normal Result type
 * @property T: Any? - generic result type, should be always Unit
 */
fun <T: Any?> SDKError?.errorToResult(): Result<Unit, SDKError> = this?.let{ Failure<Unit, SDKError>(it) } ?: Success(Unit)

/**
 * A convenience method that copies a result to a different object.
 * Useful when returning a new Result instance with the same content.
 */
fun <T, E> Result<T, E>.copyResult(): Result<T, E> {
    // Builds a new wrapper around the same result value or error object; the wrapped object itself
    // is reused, not duplicated.
    return when (this) {
        is Success -> Success(result)
        is Failure -> Failure(error)
    }
}

/**
 * Gives the wrapped error for a Failure and null for a Success, the inverse of
 * errorOrSuccessResult.
 */
fun Result<*, *>.failureErrorOrNull(): SDKError? = ((this as? Failure<*, *>)?.error as? SDKError)

/**
 * Only a Failure is logged, as a warning with the given message; the same instance is returned, so
 * it can sit mid-chain.
 */
fun <T, E> Result<T, E>.logFailure(message: String): Result<T, E> {
    if (this is Failure) {
        L.warnFailure(this) { message }
    }
    return this
}

/**
 * A null receiver counts as success; both branches log at debug level and the receiver is returned
 * unchanged.
 */
fun SDKError?.logActionResult(actionName: String): SDKError? {
    if (this == null) {
        L.logDebug{"$actionName finished successfully"}
    } else {
        L.logDebug{"$actionName failed due to ${this.technicalDescription()}"}
    }
    return this
}

/**
 * Convenience method that avoids the need to specify a generic type parameter.
 *
 * ```kotlin
 * val result = Success("Hello")
 * var count = 0
 *
 * result.onSuccess { string ->
 *     // `string` is of type `String`.
 *     count += string.length
 * }
 * ```
 *
 * @param successHandler: Callback to be run on the value extracted from the result
 * @return The error if the result is a [Failure], null otherwise
 */
fun <T, E : SDKError> Result<T, E>.onSuccess(successHandler: (T) -> Unit): SDKError? {
    // For Success the handler runs and null is returned; for Failure the handler is skipped and
    // the error is returned.
    return when (this) {
        is Failure -> error
        is Success -> {
            successHandler(result)
            null
        }
    }
}

/**
 * Convenience method to convert the error to a Result type.
 * @return Success if the error is null, Failure otherwise
 */
fun SDKError?.errorOrSuccessResult(): Result<Unit, SDKError> = this?.let { Failure<Unit, SDKError>(it) } ?: Success(Unit)

/**
 * Gives the value of a Success and null for a Failure.
 */
fun <T, E> Result<T, E>.getSuccessResultOrNull(): T? = (this as? Success<T, E>)?.result
