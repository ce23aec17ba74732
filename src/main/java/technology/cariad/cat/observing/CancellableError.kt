/*
 * Wraps any error value so that it can travel as a ContextualizedError when a loadable is
 * cancelled, and takes its context from the value it wraps.
 */
package technology.cariad.cat.observing

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.asUnderlyingContext
import technology.cariad.cat.utility.error.ofThrowable

/**
 * Branch order matters: a value that is both a ContextualizedError and an SDKError or Throwable
 * takes the first branch that matches.
 */
@Suppress("UNCHECKED_CAST")
class CancellableError<ErrorType> (
    val error: ErrorType
) : ContextualizedError {
    // Derives the context from the wrapped error, falling back to an empty context.
    override val context: ContextualizedErrorContext = when (error) {
        is ContextualizedError -> error.asUnderlyingContext()
        is SDKError -> error.asUnderlyingContext()
        is Throwable -> ContextualizedErrorContext.ofThrowable(error)
        else -> ContextualizedErrorContext()
    }
}
