/*
 * Runs a block only when a condition holds: its result, or null when the condition is false.
 */
package uk.co.obtenix.mybentley.util.kotlin

inline fun <T> runIf(condition: Boolean, block: () -> T): T? = if (condition) block() else null
