/*
 * Lets an initializer capture a handle to the object it is building; self resolves lazily to the
 * value initializer returned.
 */
package uk.co.obtenix.mybentley.util.kotlin

class SelfReference<T>(initializer: (SelfReference<T>) -> T) {
    private val lazySelf: Lazy<T> = lazy {
        instance ?: throw IllegalStateException(
            "Do not use `self` until `initializer` finishes.")
    }
    private val instance: T = initializer(this)
    val self: T
        get() = lazySelf.value
}
