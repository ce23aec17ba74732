/*
 * A bindable that follows other bindables: f adds a dependency, c removes it.
 */
package de.ixmevex.bindables

interface DependentBindable : Bindable {
    fun f(observable: Bindable, notifyOnRegister: Boolean = false)

    fun c(observable: Bindable)
}
