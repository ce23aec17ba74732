/*
 * Pairs a getter-backed value with a formatting callback: format applies transform to the
 * value read at call time, and transform is open so that subclasses can replace it.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DefaultGetValueBindable

open class DefaultGetValueFormattingBindable<T : Any>(vararg dependencies: Bindable,
                                                getter: () -> T?,
                                                open val transform: (value: T?) -> String?) :
        DefaultGetValueBindable<T?>(getter, *dependencies),
        ValueFormattingBindable<T> {

    override fun format(): String? {
        return transform.invoke(value)
    }
}
