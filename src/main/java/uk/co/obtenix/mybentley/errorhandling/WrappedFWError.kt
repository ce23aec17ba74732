/*
 * Wraps framework errors as app errors whose context is built from the wrapped throwable, here a
 * GenX error kept as underlyingError.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofThrowable

sealed class WrappedFWError(throwable: Throwable) : AppError(ContextualizedErrorContext.ofThrowable(throwable)) {
    class GenXError(val underlyingError: technology.cariad.cat.genx.GenXError): WrappedFWError(underlyingError)
}
