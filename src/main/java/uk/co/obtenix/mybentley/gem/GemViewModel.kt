/*
 * Android view model that is itself a GemSetting grouping child settings: it counts as enabled
 * when any child is, and reports its private active bindable as its own.
 */
package uk.co.obtenix.mybentley.gem

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.constantBindable
import uk.co.obtenix.mybentley.common.ui.viewmodel.AndroidViewModel

abstract class GemViewModel : AndroidViewModel(), GemSetting {

    open val enabledBindable = constantBindable(emptyArray<Bindable>(), true)

    private val activeBindable = constantBindable(emptyArray<Bindable>(), true)

    var expanded = false

    /**
     * An empty settings list yields false.
     */
    override fun isEnabled(): Boolean =
        settings.any { it.isEnabled() }

    abstract val settings: List<GemSetting>

    open fun isExpanded(): Boolean = expanded

    override val bindable: ValueBindable<*>
        get() = activeBindable
}
