/*
 * Builds ValueBindables from another bindable's value: a wrapper that follows a child bindable
 * chosen from the value, a bindable over per-item bindables of a list value, and a synchronous
 * mapping of the value.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DependentBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable

fun ValueBindable<*>.childBindable(childGetter: (Any?) -> ValueBindable<*>?): ValueBindable<*> {
	return ValueDependencyWrapper<Any, Any?>(this,
		childGetter
	)
}

/**
 * Transforms the ValueBindable to multiple child DependentBindables.
 * Notifies on any child change.
 */
fun ValueBindable<*>.childListBindable(childGetter: (Any?) -> DependentBindable): ValueBindable<*> {
	// The parent value must be a List, since the cast throws for any other type; each element is
	// mapped through childGetter.
	return childBindable { parent ->
		toListBindable(childGetter, parent as List<*>)
	}
}

/**
 * Maps the list items to bindables and wraps them into a ValueBindable with that list, which notifies on any of the child bindables.
 */
fun toListBindable(function: (Any?) -> DependentBindable, list: List<*>): ValueBindable<*> {
	return list.map { function(it) }.asBindable()
}

/**
 * Directly transforms the value synchronously.
 */
fun ValueBindable<*>.derivedBindable(childGetter: (Any?) -> Any?): ValueBindable<*> {
	// The lambda given to computedBindable reads this bindable's current value and applies
	// childGetter to it.
	return computedBindable(this) { applyToValue(childGetter, this) }
}

private fun applyToValue(function: (Any?) -> Any?, bindable: ValueBindable<*>): Any? {
	return function(bindable.value)
}
