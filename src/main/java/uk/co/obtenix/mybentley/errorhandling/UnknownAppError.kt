/*
 * Single shared AppError for failures with no more specific type.
 */
package uk.co.obtenix.mybentley.errorhandling

object UnknownAppError : AppError()
