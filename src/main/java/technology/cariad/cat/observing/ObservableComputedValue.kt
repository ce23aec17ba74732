/*
 * Wraps a getter whose value is never stored: each equals, hashCode, toString or notification
 * calls the getter again. The StateObservers registry is given a callback that passes an observer
 * the current computed value. ValueChangedNotifier computes the value once and passes it to every
 * registered observer through observe.
 */
package technology.cariad.cat.observing

@Deprecated(message = "Migrate to Flow")
internal class ObservableComputedValue<ValueType>(private val getter: () -> ValueType) : StateObservable<(ValueType) -> Unit> {
    /**
     * This lambda hands one observer a fresh computed value; StateObservers decides when to call
     * it.
     */
    override val observers = StateObservers<(ValueType) -> Unit> { observer -> notifyObserver(this, observer) }

    internal fun compute() = getter()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObservableComputedValue<*>) return false

        // Equality compares freshly computed values, so two instances can be equal at one moment
        // and unequal later as their getters change.
        if (this.compute() != other.compute()) return false

        return true
    }

    override fun hashCode(): Int {
        return this.compute().hashCode()
    }

    override fun toString(): String {
        return "ObservableComputedValue(value=${this.compute()})"
    }

    class ValueChangedNotifier<ValueType>(val observableComputedValue: ObservableComputedValue<ValueType>) {
        fun notifyChanged() {
            // Computed once before the loop, so all observers receive the same value even if the
            // getter would change during notification.
            val o = observableComputedValue.compute()
            observableComputedValue.observers.notifyEachObserver { observer ->
                notifyValue(o, observer)
            }
        }

        private companion object {
            private fun <V> notifyValue(value: V, observer: (V) -> Unit) {
                observer(value)
            }
        }
    }

    companion object {
        private fun <V> notifyObserver(value: ObservableComputedValue<V>, observer: (V) -> Unit) {
            observer(value.compute())
        }
    }
}
