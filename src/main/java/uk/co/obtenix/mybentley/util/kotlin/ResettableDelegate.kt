/*
 * Provides a property delegate whose lazily computed value can be thrown away and recomputed:
 * reads go through the Lazy held in an AtomicReference, and reset swaps in a fresh Lazy.
 */
package uk.co.obtenix.mybentley.util.kotlin

import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KProperty

/**
 * A class that allows a [Lazy] initializer to be reset to its initial state.
 */
class ResettableDelegate<T>(private val initializer: () -> T) {

    private val cache = AtomicReference(lazy(initializer))

    /**
     * Access to the cached value.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = cache.get().value

    /**
     * Reset the initialize to its initial state.
     */
    fun reset() {
        // The next read after reset runs initializer again; the old value is no longer returned.
        cache.set(lazy(initializer))
    }
}
