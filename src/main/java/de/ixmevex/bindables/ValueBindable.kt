/*
 * A dependent bindable that exposes its current state as a readable value.
 */
package de.ixmevex.bindables

interface ValueBindable<out T> : DependentBindable {
    val value: T
}
