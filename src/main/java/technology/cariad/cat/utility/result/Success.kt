/*
 * Success case of Result, which holds only a value of ResultType.
 */
package technology.cariad.cat.utility.result

data class Success<ResultType, ErrorType>(val result: ResultType) :
    Result<ResultType, ErrorType>()
