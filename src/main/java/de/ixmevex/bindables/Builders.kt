/*
 * Builders of bindables, under each name the callers use: a computed bindable reads its getter on
 * every access and notifies when one of its dependencies changes (null dependencies are skipped);
 * a cached bindable (a SetValueBindable) keeps what its getter built, rebuilt whenever one of them
 * changes; a constant bindable holds a fixed value and notifies with its dependencies; a mutable
 * bindable holds an assignable value.
 */
package de.ixmevex.bindables

/**
 * Every builder here ends in one of three constructors: DefaultGetValueBindable for the computed
 * and constant forms, SetValueBindable for cachedBindable, and DefaultMutableBindable for the
 * mutable forms. All the other names only forward to these. The computed forms pass their
 * dependencies through filterNotNull, so computedBindable(a, null, b) observes only a and b, and
 * the getter runs again on each read of value rather than once per change. A built bindable stays
 * passive until it is observed, because DefaultDependentBindable subscribes to its dependencies
 * only while it has observers of its own.
 */
fun <T> computedBindable(vararg dependencies: Bindable?, getter: () -> T): DefaultGetValueBindable<T> =
        DefaultGetValueBindable(getter, *dependencies.filterNotNull().toTypedArray())

/**
 * The getter returns the captured value, so value never changes. Each change of a dependency still
 * runs recompute and notifies the observers. Unlike the computed forms, the dependencies here must
 * be non-null.
 */
fun <T> constantBindable(dependencies: Array<out Bindable> = emptyArray(), value: T): ValueBindable<T> =
        DefaultGetValueBindable({ value }, *dependencies)

fun <T> mutableBindableOf(value: T): MutableBindable<T> = DefaultMutableBindable(value)

// computed
@JvmName("computedBindableOfArray")
fun <T> computedBindable(dependencies: Array<out Bindable?>, getter: () -> T) = computedBindable(*dependencies, getter = getter)
/**
 * Null dependencies are dropped here as well before they reach SetValueBindable.
 */
fun <T> cachedBindable(vararg dependencies: Bindable?, getter: () -> T): ValueBindable<T> = SetValueBindable(getter, *dependencies.filterNotNull().toTypedArray())
fun <T> computedBindableOf(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> computedValueBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> valueBindableOf(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> derivedBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> derivedBindableOf(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> derivedValueBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> combinedBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> combineBindables(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> combine(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> bindableFromValue(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> dependentBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> transientBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> nullableTransientBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
/**
 * This form takes an array whose elements may be null. The spread into computedBindable's vararg
 * lets those nulls be filtered there.
 */
fun <T> bind(dependencies: Array<out Bindable?>, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> valueBindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> bindableOf(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)
fun <T> bindable(vararg dependencies: Bindable?, getter: () -> T) = computedBindable(*dependencies, getter = getter)

// constant
fun <T> constantBindable(value: T): ValueBindable<T> = constantBindable(emptyArray(), value)
fun <T> valueBindable(dependencies: Array<out Bindable> = emptyArray(), value: T) = constantBindable(dependencies, value)
/**
 * This returns a read-only ValueBindable that holds initialValue, so unlike the mutable forms
 * below it cannot be reassigned.
 */
fun <T> valueBindable(initialValue: T) = constantBindable(value = initialValue)
fun <T> valueBindableOf(value: T) = constantBindable(value = value)

// mutable
fun <T> mutableBindable(value: T) = mutableBindableOf(value)
fun <T> mutableNullableBindable(value: T) = mutableBindableOf(value)
fun <T> bindableOf(value: T) = mutableBindableOf(value)
fun <T> bindable(value: T) = mutableBindableOf(value)
/**
 * This is a getter, not a stored field. Each read of x.bindable makes a new
 * DefaultMutableBindable, so two reads give two unrelated bindables, and an observer added to one
 * never sees assignments made to the other.
 */
val <T> T.bindable: MutableBindable<T> get() = mutableBindableOf(this)
fun <T> T.toMutableBindable() = mutableBindableOf(this)
fun <T> T.asMutableBindable() = mutableBindableOf(this)
