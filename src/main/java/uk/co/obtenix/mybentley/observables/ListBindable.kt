/*
 * Wraps a list in BindableList and exposes it as a ValueBindable.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.DependentBindable
import de.ixmevex.bindables.ValueBindable

fun <T : DependentBindable> List<T>.asBindable(): ValueBindable<List<T>> = BindableList(this)
