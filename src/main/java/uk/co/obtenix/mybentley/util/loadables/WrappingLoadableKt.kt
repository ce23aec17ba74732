/*
 * Wraps any Loadable without changing its types: both transforms are identities, so values stay
 * Any and errors stay SDKError while gaining the wrapper's flow-driven state and persistence.
 */
@file:JvmName("WrappingLoadableKt")

package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.observing.Loadable
import technology.cariad.cat.utility.error.SDKError

import uk.co.obtenix.mybentley.util.PersistenceDelegate

@Suppress("UNCHECKED_CAST")
fun Loadable<*, *>.wrap(debugDescription: String, persistenceDelegate: PersistenceDelegate?) =
    WrappingLoadable<Any, Any, SDKError, SDKError>(
        debugDescription = debugDescription,
        persistenceDelegate = persistenceDelegate,
        wrappingLoadable = this,
        valueTransform = ::identityValue,
        errorTransform = ::identityError,
    )

private fun identityValue(value: Any) = value

private fun identityError(error: SDKError) = error
