/*
 * Builds a SelfReference and returns its resolved value directly.
 */
package uk.co.obtenix.mybentley.util.kotlin

fun <T> selfReference(initializer: (SelfReference<T>) -> T): T = SelfReference(initializer).self
