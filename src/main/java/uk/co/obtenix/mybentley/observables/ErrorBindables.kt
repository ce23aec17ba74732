/*
 * Builds ErrorBindable and loading-state bindables over several SuspendLoadable instances, passing
 * each loadable's errorBindable or stateBindable as the dependencies.
 */
package uk.co.obtenix.mybentley.observables

import de.ixmevex.bindables.Bindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.loadables.SuspendLoadable

/*
 * =================================================
 * helper functions for SuspendLoadable errorBindables
 * =================================================
 */

fun createErrorBindable(
    vararg dependencies: Bindable,
    transformation: ((String?) -> String?)? = null,
    getter: () -> SDKError?
): ErrorBindable = ErrorBindable(*dependencies, transformation = transformation, getter = getter)

fun combineErrorBindable(vararg loadables: SuspendLoadable<*, *>) =
    createErrorBindable(*loadables.map { it.errorBindable }.toTypedArray()) { loadables.firstError() }

/**
 * Scans in argument order and returns the first non-null error. For example, errors (null, E1, E2)
 * give E1, while all null or no loadables give null.
 */
private fun Array<out SuspendLoadable<*, *>>.firstError() = mapNotNull { it.errorBindable.value }.firstOrNull()

fun loadingBindable(vararg loadables: SuspendLoadable<*, *>): ValueBindable<Boolean> =
    computedBindable(*loadables.map { it.stateBindable }.toTypedArray()) {
        // True while at least one loadable is in State.Loading; with no loadables it is false.
        loadables.any { it.stateBindable.value is SuspendLoadable.State.Loading }
    }
