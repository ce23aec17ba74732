/*
 * The outcome of an operation: either a Success that holds its value or a Failure that holds its
 * error. Callers branch on the two cases with when, and reshape them with map and mapError. Both
 * types are covariant, so a Result with a specific error reaches a handler that takes any SDKError.
 */
package technology.cariad.cat.utility.result

sealed class Result<out ResultType, out ErrorType>
