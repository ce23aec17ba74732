/*
 * Wraps a lambda in an anonymous Signal whose fire calls it; each call gives a new object,
 * distinct as a map key.
 */
package uk.co.obtenix.mybentley.common.signal

fun fromCallback(callback: () -> Unit) = object : Signal {
    override fun fire() = callback()
}
