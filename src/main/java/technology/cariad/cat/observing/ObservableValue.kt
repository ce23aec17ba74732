/*
 * Holds one value that observers watch. setValue stores a new value and passes it to each
 * registered callback, but only when it differs from the old one. The StateObservers instance is
 * built with a delegate that reads the current value, so a newly added callback can get that value
 * at once. Setter wraps an instance so a holder can pass on write access together with it.
 * Equality and hashing depend only on the stored value, never on the observers.
 */
package technology.cariad.cat.observing

/**
 * Provides [setValue] and [getValue] methods to read and manipulate underlying value.
 *
 * Observers registered into this [ObservableValue] will be notified immediately upon changes.
 */
@Deprecated("Using ObservableValues is considered legacy API. Use StateFlow types with SDKOutputs instead.")
class ObservableValue<ValueType>(initialValue: ValueType) :
    StateObservable<(ValueType) -> Unit> {
    /**
     * The delegate reads value only when it is called, which is after construction, so it does not
     * matter that value is declared further down.
     */
    override val observers = StateObservers<(ValueType) -> Unit> { o ->
        o.invoke(value)
    }

    /**
     * Setter that only shares [ObservableValue] instance but does not have it own state.
     * @see [ObservableValue]
     */
    class Setter<ValueType>(private val observableValue: ObservableValue<ValueType>) {
        fun getObservableValue() = observableValue

        fun setValue(value: ValueType) {
            observableValue.setValue(value)
        }
    }

    @Volatile
    private var value: ValueType = initialValue

    /**
     * Returns current value.
     */
    fun getValue(): ValueType = value

    /**
     * Sets the provided [value].
     */
    fun setValue(value: ValueType) {
        // The check uses equals, so setting 5 when the value is already 5 sends no notification.
        // Each observer receives the value passed to this call.
        if (this.value != value) {
            this.value = value
            observers.notifyEachObserver { o -> o.invoke(value) }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ObservableValue<*>

        if (value != other.value) return false

        return true
    }

    /**
     * The hash follows the current value, so it changes after a successful setValue; a null value
     * hashes to 0.
     */
    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ObservableValue(value=$value)"
    }
}
