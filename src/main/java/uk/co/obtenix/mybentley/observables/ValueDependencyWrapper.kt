/*
 * Reads a value two levels deep: the parent bindable's value selects a child bindable through
 * childGetter, and the child's value is returned.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.ValueBindable

/**
 * A Bindable that depends on the value of child, which changes when the value of parent changes
 * This allows to cascade dependencies
 * @param valueBindable Parent that may change and produce a different child
 * @param childGetter Function that gets a ValueBindable of O from an I
 */
internal class ValueDependencyWrapper<I : Any, O : Any?> internal constructor(
    private val valueBindable: ValueBindable<*>,
    private val childGetter: (I) -> ValueBindable<*>?
) : DependencyWrapper<I>(valueBindable, childGetter), ValueBindable<O?> {
    override val value: O?
        get() {
            // A null parent value or a null child bindable yields null without any further lookup.
            return this.valueBindable.value?.let { parent ->
                this.childGetter(parent as I)?.value as O?
            }
        }
}
