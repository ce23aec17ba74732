/*
 * Timer errors. A failed request carries its MBB error as the underlying context, so the error
 * mappings can unwrap it.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class TimerError(context: ContextualizedErrorContext = ContextualizedErrorContext()) :
    AppError(context) {
    object TimersExpired : TimerError()
    data class RequestFailed(val mbbError: MBBError) : TimerError(mbbError.asUnderlyingContext())
}
