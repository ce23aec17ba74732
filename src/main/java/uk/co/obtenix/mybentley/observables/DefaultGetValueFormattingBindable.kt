/*
 * Pairs a getter-backed value with a formatting callback: format applies formatCallback to the
 * value read at call time, and formatCallback is open so that subclasses can replace it.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DefaultGetValueBindable

open class DefaultGetValueFormattingBindable<T>(vararg dependencies: Bindable,
                                                getter: () -> T,
                                                open val formatCallback: (value: T) -> String) :
        DefaultGetValueBindable<T>(getter, *dependencies),
        ValueFormattingBindable<T> {

    override fun format(): String {
        return formatCallback.invoke(value)
    }
}
