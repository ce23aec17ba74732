/*
 * Tracks the value of valueBindable and keeps a child bindable attached, derived from that value
 * through childGetter and swapped when the value changes. rebindChild runs at construction and
 * from the onActive and onDependencyChanged overrides.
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
        addDependency(valueBindable)
        rebindChild()
    }

    override fun onActive() {
        super.onActive()
        rebindChild()
    }

    override fun onDependencyChanged() {
        super.onDependencyChanged()
        rebindChild()
    }


    private fun updateChildValue(value: I?) {
        if (value != childValue) {
            childValue = value
            recompute()
        }
    }

    /**
     * The old child is recomputed from the stored childValue rather than kept, so childGetter must
     * return the same bindable for equal values for removeDependency to receive what addDependency
     * received; values are compared with equals, so an equal new value skips the swap.
     */
    private fun rebindChild() {
        val newValue = valueBindable.value as I
        if (newValue != childValue) {
            // removing old
            childValue?.let {
                val oldChild = childGetter.invoke(it)
                oldChild?.let {
                    removeDependency(it)
                }
            }

            // adding new
            newValue?.let {
                val newChild = childGetter.invoke(it)
                newChild?.let {
                    addDependency(it)
                }
            }

            updateChildValue(newValue)
        }
    }
}
