/*
 * A Bindable that can render its current state as optional display text.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable

interface FormattingBindable : Bindable {
    fun format(): String?
}
