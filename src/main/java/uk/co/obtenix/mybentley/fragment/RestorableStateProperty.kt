/*
 * A property delegate that registers with its Restorable on construction, keeps its value in
 * memory and copies it to and from a RetainingBundle under key. Reads throw until the value is set
 * or restored.
 */
package uk.co.obtenix.mybentley.fragment

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class RestorableStateProperty<T>(
    override val key: String, restorable: Restorable
) : RestorableState, ReadWriteProperty<Restorable, T> {
    private var value: Any? = UninitializedValue

    init {
        restorable.registerState(this)
    }

    /**
     * Saved instead of null, since putObject takes only non-null values; restoreFrom turns it back
     * into null.
     */
    object NullValue
    object UninitializedValue

    override fun restoreFrom(bundle: RetainingBundle) {
        val restoredValue = bundle.getObject(key)
        // A key missing from the bundle also restores as null, so reads then succeed instead of
        // failing.
        value = if (restoredValue == NullValue) null else restoredValue
    }

    override fun saveTo(bundle: RetainingBundle) {
        // Saving before any set stores UninitializedValue itself, so after a restore, reads still
        // fail.
        bundle.putObject(key, value ?: NullValue)
    }

    override fun getValue(thisRef: Restorable, property: KProperty<*>): T {
        check(value != UninitializedValue) {
            "Trying to access uninitialized state - are you accessing too early?"
        }
        @Suppress("UNCHECKED_CAST")
        return this.value as T
    }

    override fun setValue(thisRef: Restorable, property: KProperty<*>, value: T) {
        this.value = value
    }
}
