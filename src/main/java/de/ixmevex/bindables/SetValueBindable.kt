/*
 * Holds the result of a setter lambda and on recompute stores and propagates a new result only
 * when it differs under the equality predicate. Without an initial value, the first read computes
 * it lazily. It hears its dependencies only while observed, so a read while nothing observes it
 * computes the result again.
 */
package de.ixmevex.bindables

/**
 * Generic implementation of a subscribable value service
 *  specific subclasses may be derived to easily expose computed/updated values
 * the value returned is returned from 'setter'
 */
open class SetValueBindable<T>(private val _setter: () -> T,
                               initialValue: ValueWrapper<T> = ValueWrapper.NotInitialised(),
                               private val equalsPredicate: (Any?, Any?) -> Boolean = { obj1, obj2 -> obj1 == obj2 },
                               vararg dependencies: Bindable) : DefaultDependentBindable(*dependencies), ValueBindable<T> {

    constructor(setter: () -> T, vararg dependencies: Bindable) : this(_setter = setter, dependencies = dependencies)

    // Separates "never computed" from a computed value that may itself be null.
    sealed class ValueWrapper<out T> {
        class NotInitialised<T> : ValueWrapper<T>()
        data class Value<out T>(val value: T) : ValueWrapper<T>()
    }

    var valueWrapper: ValueWrapper<T> = initialValue

    init {
        initialise()
    }

    override fun onInitialised() {}

    override fun recompute() {
        val oldValue = valueWrapper as? ValueWrapper.Value<*>
        @Suppress("SENSELESS_COMPARISON")
        if (_setter != null) {
            val newValue = ValueWrapper.Value(_setter())
            // Only a first value, or one the predicate calls different, is stored and passed on;
            // with the default equality, a recomputed equal list stays silent.
            if (oldValue == null || !equalsPredicate(oldValue.value, newValue.value)) {
                valueWrapper = newValue
                super.recompute()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() = when (val valuewrapper = valueWrapper) {
            is ValueWrapper.NotInitialised -> _setter().also {
                valueWrapper = ValueWrapper.Value(it)
            }
            is ValueWrapper.Value -> {
                // Unobserved, it may have missed a change of its dependencies: an equal result
                // keeps the held value.
                if (!isActive) recompute()
                (valueWrapper as ValueWrapper.Value).value
            }
        }
}
