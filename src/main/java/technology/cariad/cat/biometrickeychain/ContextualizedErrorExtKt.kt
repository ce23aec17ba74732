/*
 * Adds a chaining helper that stores an optional throwable in an error context under the
 * underlying-error key.
 */
package technology.cariad.cat.biometrickeychain

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey

internal fun ContextualizedErrorContext.withThrowable(
    throwable: Throwable?
): ContextualizedErrorContext {

    // A null throwable leaves the context untouched. The same instance is returned either way, so
    // calls can be chained.
    throwable?.let {
        this[ContextualizedErrorContextKey.underlyingErrorKey] = it
    }

    return this
}
