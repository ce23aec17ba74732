/*
 * Wraps an MBBError as an AppError and hands its underlying context up; two wrappers compare equal
 * when their MBBErrors do.
 */
package uk.co.obtenix.mybentley.errorhandling

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.asUnderlyingContext

sealed class RemoteServicesError(context: ContextualizedErrorContext) : AppError(context) {

    data class MBB(
        val mbbError: MBBError
    ) : RemoteServicesError(mbbError.asUnderlyingContext())
}
