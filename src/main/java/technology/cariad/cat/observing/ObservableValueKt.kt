/*
 * Builds a new ObservableValue with the given starting value and returns a Setter wrapping it; the
 * value itself is reached through getObservableValue.
 */
package technology.cariad.cat.observing

/**
 * Creates [ObservableValue.Setter] directly by providing of the required [initialValue].
 *
 * @see [ObservableValue]
 */
fun <T> createSetter(initialValue: T): ObservableValue.Setter<T> {
    val observableValue = ObservableValue(initialValue)
    return ObservableValue.Setter(observableValue)
}
