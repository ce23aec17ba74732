/*
 * The outcome of an operation: either a Success that holds its value or a Failure that holds its
 * error. Callers branch on the two cases with when, and reshape them with map and mapError.
 */
package technology.cariad.cat.utility.result

sealed class Result<ResultType, ErrorType>
