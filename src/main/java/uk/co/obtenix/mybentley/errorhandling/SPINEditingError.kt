/*
 * App errors raised while editing the security PIN, split by PIN version.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class SPINEditingError : AppError() {
    object SecurityPINVersionMissing : SPINEditingError()

    object SecurityPINV1NotSupported : SPINEditingError()
}
