/*
 * A dependent bindable whose text is rebuilt by calling transform on every format call, with no
 * caching of the last string.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DefaultDependentBindable

open class DefaultFormattingBindable(vararg dependencies: Bindable, private val transform: () -> String?) :
        DefaultDependentBindable(*dependencies),
        FormattingBindable {
    override fun format(): String? {
        return transform()
    }
}
