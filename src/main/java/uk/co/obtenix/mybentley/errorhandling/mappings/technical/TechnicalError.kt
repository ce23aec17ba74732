/*
 * Defines the TechnicalError result in three forms. One holds a fixed description, one folds in
 * the mapped text of an underlying error, and one prints the error it was given.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.technical

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.SDKError
import technology.cariad.cat.utility.error.underlyingSDKError
import technology.cariad.cat.utility.error.underlyingThrowable
import uk.co.obtenix.mybentley.errorhandling.AppError
import uk.co.obtenix.mybentley.errorhandling.toTechnicalError

sealed class TechnicalError(val technicalDescription: String?) {
    class Specific(technicalDescription: String) : TechnicalError(technicalDescription)

    class Wrapped : TechnicalError {
        constructor(message: String) : super(message)
        /**
         * If underlyingError maps to Specific("Execution"), then Wrapped("Network", it) reads
         * "Network, underlying: Execution"; a null error prints null.
         */
        constructor(technicalDescription: String, underlyingError: SDKError?) : super("$technicalDescription, underlying: ${underlyingError?.toTechnicalError()?.technicalDescription}")
        /**
         * Falls back to printing the underlying throwable when there is no underlying SDK error,
         * or when that error maps to no description.
         */
        constructor(technicalDescription: String, currentError: ContextualizedError) : super(
            "$technicalDescription, underlying: ${currentError.underlyingSDKError?.toTechnicalError()?.technicalDescription ?: currentError.underlyingThrowable}"
        )
    }

    /**
     * With no argument, underlyingError is null, which is not an AppError, so the description
     * becomes the text null.
     */
    class Unknown(underlyingError: SDKError? = null) : TechnicalError(
        technicalDescription =
            if (underlyingError !is AppError) {
                underlyingError.toString()
            } else {
                null
            }
    )

    /**
     * An Unknown built from an AppError has no description, so it prints the default object text.
     */
    override fun toString(): String = technicalDescription ?: super.toString()
}
