/*
 * Base class for values stored raw and rendered by a subclass's formatValue, with an optional
 * transformation applied afterwards. Writes go through a setter that calls recompute() only on a
 * real change.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.DefaultBindable

abstract class ObservableFormattedValue<T : Any>(
    value: T? = null,
    private val transformation: ((String?) -> String?)? = null
) : DefaultBindable() {
    private var value = value
        set(value) {
            // Equal non-null values and null-to-null writes are ignored, so setting the same value
            // twice calls recompute() once.
            if (value != null) {
                if (value != field) {
                    field = value
                    recompute()
                }
            } else if (field != null) {
                field = null
                recompute()
            }
        }

    abstract fun formatValue(value: T?): String?

    fun getFormattedText(): String? = formatValue(value).let { transformation?.invoke(it) ?: it }

    var rawValue: T?
        get() = value
        set(newValue) {
            value = newValue
        }
}
