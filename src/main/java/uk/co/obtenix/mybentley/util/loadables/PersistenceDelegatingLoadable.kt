/*
 * Loadable that persists through its PersistenceDelegate whenever it reports a change.
 */
package uk.co.obtenix.mybentley.util.loadables

import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.util.PersistenceDelegate

internal open class PersistenceDelegatingLoadable<Result: Any, Error : SDKError>(debugDescription: String,
                                                                            private val persistenceDelegate: PersistenceDelegate,
                                                                            initialResult: LoadableResult<*>?,
                                                                            loadingHandler: (Any?) -> Unit) :
    DefaultLoadableWithResult<Result, Error>(
        debugDescription,
        @Suppress("UNCHECKED_CAST") (initialResult as LoadableResult<Result>?),
        loadingHandler
    ) {

    override fun notifyChanged() {
        // The superclass notification runs first. persist then runs on every change, with no check
        // of whether the new state is a value or an error.
        super.notifyChanged()
        persistenceDelegate.persist()
    }

}
