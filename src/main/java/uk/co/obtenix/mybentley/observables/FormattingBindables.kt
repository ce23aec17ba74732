/*
 * Factories for the default FormattingBindable types: one formats through a no-argument transform,
 * the other reads a value with getter and passes it to transform.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable

fun createFormattingBindable(
    vararg dependencies: Bindable,
    transform: () -> String?
): FormattingBindable = DefaultFormattingBindable(*dependencies, transform = transform)

fun <T : Any> createValueFormattingBindable(
    vararg dependencies: Bindable,
    transform: (T?) -> String?,
    getter: () -> T?
): ValueFormattingBindable<T> = DefaultGetValueFormattingBindable(*dependencies, getter = getter, transform = transform)
