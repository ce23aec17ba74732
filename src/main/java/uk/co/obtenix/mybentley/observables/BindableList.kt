/*
 * Presents a fixed list of dependent bindables as one ValueBindable whose value is that list;
 * every Bindable call is forwarded with the same arguments to each element in list order, so an
 * empty list turns every call into a no-op.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DependentBindable
import de.ixmevex.bindables.ValueBindable
import kotlinx.coroutines.CoroutineScope

internal class BindableList<O : DependentBindable>(value: List<O>) : ValueBindable<List<O>>  {
    /**
     * Set once from the constructor and never replaced, so value always returns the same list.
     */
    val items = value

    override val value: List<O>
        get() = items

    override fun removeObserver(observer: () -> Unit) {
        for (it in value) {
            it.removeObserver(observer)
        }
    }

    override fun addObserver(mode: Bindable.Mode, scope: CoroutineScope?, notifyImmediately: Boolean, observer: () -> Unit) {
        for (it in value) {
            it.addObserver(mode, scope, notifyImmediately, observer)
        }
    }

    override fun removeDependency(observable: Bindable) {
        for (it in value) {
            it.removeDependency(observable)
        }
    }

    override fun recompute() {
        for (it in value) {
            it.recompute()
        }
    }

    override fun addDependency(observable: Bindable, notifyOnRegister: Boolean) {
        for (it in value) {
            it.addDependency(observable, notifyOnRegister)
        }
    }
}
