/*
 * A mistake in one of the S-PIN edit fields, found before anything is sent: the old or the new
 * PIN is not four digits, or the confirmation does not match the new PIN.
 */
package uk.co.obtenix.mybentley.spin.data.model

sealed class SPINInputError {
    object OldSPINInvalid : SPINInputError()
    object NewSPINInvalid : SPINInputError()
    object PINSNotMatching : SPINInputError()
}
