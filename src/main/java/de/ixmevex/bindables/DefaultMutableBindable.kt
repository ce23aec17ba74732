/*
 * A value bindable holding an assignable value; assigning a different value notifies the
 * observers, assigning an equal one does nothing.
 */
package de.ixmevex.bindables

open class DefaultMutableBindable<T>(initialValue: T) : DefaultDependentBindable(), MutableBindable<T> {
    override var value: T = initialValue
        set(newValue) {
            if (newValue != field) {
                field = newValue
                recompute()
            }
        }
}
