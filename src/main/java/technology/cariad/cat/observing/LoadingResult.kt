/*
 * The outcome of one load: an unchanged value, a new value, or a failure, each holding an optional
 * payload.
 */
package technology.cariad.cat.observing

sealed class LoadingResult<ValueType, ErrorType> {
    class UnchangedValue<ValueType, ErrorType>(val unchangedValue: ValueType) : LoadingResult<ValueType, ErrorType>()
    class NewValue<ValueType, ErrorType>(val newValue: ValueType) : LoadingResult<ValueType, ErrorType>()
    class Failure<ValueType, ErrorType>(val error: ErrorType) : LoadingResult<ValueType, ErrorType>()
}
