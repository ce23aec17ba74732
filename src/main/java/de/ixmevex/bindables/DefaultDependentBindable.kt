/*
 * A bindable that follows its dependencies while it is active: it observes each of them from
 * onActive until onInactive, and a change of any of them calls onDependencyChanged, which
 * recomputes by default.
 */
package de.ixmevex.bindables

import java.util.concurrent.CopyOnWriteArrayList

open class DefaultDependentBindable(vararg dependencies: Bindable) : DefaultBindable(), DependentBindable {

    // Copy-on-write, as managers on other threads add and remove dependencies while it notifies.
    private val dependencies = CopyOnWriteArrayList(dependencies)

    private val dependencyObserver: () -> Unit = { onDependencyChanged() }

    /**
     * For subclasses to call once their own state is set up.
     */
    fun initialise() = onInitialised()

    open fun onInitialised() {}

    override fun addDependency(observable: Bindable, notifyOnRegister: Boolean) {
        dependencies.add(observable)
        if (isActive) observable.addObserver(Bindable.Mode.Strong, null, false, dependencyObserver)
        if (notifyOnRegister) onDependencyChanged()
    }

    override fun removeDependency(observable: Bindable) {
        if (dependencies.remove(observable)) observable.removeObserver(dependencyObserver)
    }

    /**
     * Called when a dependency changed.
     */
    open fun onDependencyChanged() = recompute()

    override fun onActive() {
        super.onActive()
        dependencies.toList().forEach { it.addObserver(Bindable.Mode.Strong, null, false, dependencyObserver) }
    }

    override fun onInactive() {
        dependencies.toList().forEach { it.removeObserver(dependencyObserver) }
        super.onInactive()
    }
}
