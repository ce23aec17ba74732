/*
 * UnknownUserLocationError keeps the empty default context, while RequestFailed wraps an MBBError
 * and passes that error's underlying context up to AppError.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class RHFError(
    context: ContextualizedErrorContext = ContextualizedErrorContext()
) : AppError(context) {

    object UnknownUserLocationError : RHFError()

    data class RequestFailed(
        val mbbError: MBBError
    ) : RHFError(mbbError.asUnderlyingContext())
}
