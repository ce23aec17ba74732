/*
 * A bindable that follows its dependencies while it is active: it observes each of them from F
 * until H, and a change of any of them calls M, which recomputes (d) by default.
 */
package de.ixmevex.bindables

open class DefaultDependentBindable(vararg dependencies: Bindable) : DefaultBindable(), DependentBindable {

    private val dependencies = dependencies.toMutableList()

    private val dependencyObserver: () -> Unit = { M() }

    /**
     * For subclasses to call once their own state is set up.
     */
    fun initialise() = onInitialised()

    open fun onInitialised() {}

    override fun f(observable: Bindable, notifyOnRegister: Boolean) {
        dependencies.add(observable)
        if (isActive) observable.b(Bindable.Mode.Strong, null, false, dependencyObserver)
        if (notifyOnRegister) M()
    }

    fun a(observable: Bindable) = f(observable)

    override fun c(observable: Bindable) {
        if (dependencies.remove(observable)) observable.a(dependencyObserver)
    }

    /**
     * Called when a dependency changed.
     */
    open fun M() = d()

    override fun F() {
        super.F()
        dependencies.toList().forEach { it.b(Bindable.Mode.Strong, null, false, dependencyObserver) }
    }

    override fun H() {
        dependencies.toList().forEach { it.a(dependencyObserver) }
        super.H()
    }
}
