/*
 * Failure case of Result, which holds only an error of ErrorType.
 */
package technology.cariad.cat.utility.result

data class Failure<ResultType, ErrorType>(val error: ErrorType) :
    Result<ResultType, ErrorType>()
