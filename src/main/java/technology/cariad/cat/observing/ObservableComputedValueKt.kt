package technology.cariad.cat.observing

/**
 * Builds a notifier around a new ObservableComputedValue for the getter; callers reach that value
 * only through the notifier.
 */
internal fun <V> createNotifier(getter: () -> V): ObservableComputedValue.ValueChangedNotifier<V> {
    return ObservableComputedValue.ValueChangedNotifier(
        observableComputedValue = ObservableComputedValue(
            getter = getter
        )
    )
}
