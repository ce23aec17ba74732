/*
 * Sealed set of VIN scanner failures, each with a ContextualizedErrorContext: camera and detector
 * errors build theirs from the thrown exception, while the Play services error keeps its status
 * code alongside a context supplied by the caller.
 */
package uk.co.obtenix.mybentley.addvehicle.vinscanner.ui

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ofThrowable

sealed class VINScannerError(override val context: ContextualizedErrorContext) : ContextualizedError {

    class Camera(val exception: Exception) : VINScannerError(ContextualizedErrorContext.ofThrowable(exception))
    class Detector(val exception: Exception) : VINScannerError(ContextualizedErrorContext.ofThrowable(exception))
    class GooglePlayServicesError(val playServicesCode: Int, context: ContextualizedErrorContext) : VINScannerError(context)
}
