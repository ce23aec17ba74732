/*
 * Alert profile failures. The two limit cases carry the count involved, and a failed request wraps
 * the MBB error and takes its context as the underlying cause.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class AlertsError(
    context: ContextualizedErrorContext = ContextualizedErrorContext()
): AppError(context) {
    class MaximumProfileCountExceeded(val count: Int) : AlertsError()
    class MaximumActiveProfileCountExceeded(val count: Int) : AlertsError()
    class RequestError(val error: MBBError): AlertsError(error.asUnderlyingContext())
}
