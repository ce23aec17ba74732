/*
 * Chooses UnchangedValue or NewValue by comparing a candidate with the context's current value,
 * then resets the context.
 */
package technology.cariad.cat.observing

@Suppress("UNCHECKED_CAST")
suspend fun <ValueType, ErrorType> LoadingContext<ValueType, ErrorType>.newValueOrUnchanged(
    value: ValueType,
    equalsPredicate: (ValueType?, ValueType?) -> Boolean = { a: ValueType?, b: ValueType? -> a == b }
): LoadingResult<ValueType, ErrorType> {
    val currentValue = currentValueOrNull()
    // Unchanged only when the value is equal and the loadable has been refreshed before
    val result: LoadingResult<ValueType, ErrorType> = if (equalsPredicate(currentValue, value) && refreshedAtOrNull() != null) {
        LoadingResult.UnchangedValue(value)
    } else {
        LoadingResult.NewValue(value)
    }

    // Reset comes after both reads, because each read returns null once the loadable is cleared.
    resetLoadable()
    return result
}
