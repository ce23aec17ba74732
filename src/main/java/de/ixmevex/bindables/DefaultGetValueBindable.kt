/*
 * A value bindable whose value getter builds, on every access unless it keeps its value: then one
 * with dependencies keeps the value while it is observed (and so follows them) until one of them
 * changes or d is called. It notifies when a dependency changes or d is called.
 */
package de.ixmevex.bindables

open class DefaultGetValueBindable<T>(private val getter: () -> T, vararg dependencies: Bindable, keepsValue: Boolean = false) :
        DefaultDependentBindable(*dependencies), ValueBindable<T> {

    private val keepsValue = keepsValue && dependencies.isNotEmpty()

    /**
     * The value built last. While nothing observes this bindable it hears no dependency, so each
     * read builds anew; the first observer finds the value the read just before it built.
     */
    private var kept: Any? = NotBuilt

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            if (!keepsValue) return getter()
            if (kept === NotBuilt || !isActive) kept = getter()
            return kept as T
        }

    override fun recompute() {
        kept = NotBuilt
        super.recompute()
    }

    private object NotBuilt
}
