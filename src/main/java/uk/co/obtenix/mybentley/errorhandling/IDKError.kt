/*
 * Identity-kit errors; MissingTokenError is a payload-free singleton using the default context.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class IDKError : AppError() {
    object MissingTokenError : IDKError()
}
