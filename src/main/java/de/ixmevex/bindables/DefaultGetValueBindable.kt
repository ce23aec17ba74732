/*
 * A value bindable whose value is read through getter on every access and which notifies when a
 * dependency changes or recompute is called.
 */
package de.ixmevex.bindables

open class DefaultGetValueBindable<T>(private val getter: () -> T, vararg dependencies: Bindable) :
        DefaultDependentBindable(*dependencies), ValueBindable<T> {
    override val value: T
        get() = getter()
}
