/*
 * Single shared AppError with the default context and no payload.
 */
package uk.co.obtenix.mybentley.errorhandling

object UnknownServerError : AppError()
