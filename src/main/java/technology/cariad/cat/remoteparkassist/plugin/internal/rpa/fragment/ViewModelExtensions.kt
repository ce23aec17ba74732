/*
 * Turns a StateFlow into another StateFlow of transformed values, shared eagerly in the given
 * scope.
 */
package technology.cariad.cat.remoteparkassist.plugin.internal.rpa.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Seeding stateIn with transform(value) gives the result a correct value at once, before the
 * upstream map has emitted anything.
 */
fun <T, R> StateFlow<T>.deriveStateFlow(
    scope: CoroutineScope,
    transform: (state: T) -> R
): StateFlow<R> = map(transform).stateIn(scope, SharingStarted.Eagerly, transform(value))
