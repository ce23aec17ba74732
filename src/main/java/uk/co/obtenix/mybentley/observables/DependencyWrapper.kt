/*
 * Tracks the value of valueBindable and keeps a child bindable attached, derived from that value
 * through childGetter and swapped when the value changes. rebindChild runs at construction and
 * from the F and M overrides.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.DefaultDependentBindable
import de.ixmevex.bindables.ValueBindable

abstract class DependencyWrapper<I>(
        private val valueBindable: ValueBindable<*>,
        private val childGetter: (value: I) -> Bindable?
) : DefaultDependentBindable() {
    private var childValue : I? = null

    init {
        f(valueBindable)
        rebindChild()
    }

    override fun F() {
        super.F()
        rebindChild()
    }

    override fun M() {
        super.M()
        rebindChild()
    }


    private fun updateChildValue(value: I?) {
        if (value != childValue) {
            childValue = value
            d()
        }
    }

    /**
     * The old child is recomputed from the stored childValue rather than kept, so childGetter must
     * return the same bindable for equal values for c to receive what f received; values are
     * compared with equals, so an equal new value skips the swap.
     */
    private fun rebindChild() {
        val newValue = valueBindable.value as I
        if (newValue != childValue) {
            // removing old
            childValue?.let {
                val oldChild = childGetter.invoke(it)
                oldChild?.let {
                    c(it)
                }
            }

            // adding new
            newValue?.let {
                val newChild = childGetter.invoke(it)
                newChild?.let {
                    f(it)
                }
            }

            updateChildValue(newValue)
        }
    }
}
