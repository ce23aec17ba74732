/*
 * A bindable that follows other bindables: addDependency adds a dependency, removeDependency
 * removes it.
 */
package de.ixmevex.bindables

interface DependentBindable : Bindable {
    fun addDependency(observable: Bindable, notifyOnRegister: Boolean = false)

    fun removeDependency(observable: Bindable)
}
