/*
 * VTS errors. The only case is a class, so each occurrence is a new instance.
 */
package uk.co.obtenix.mybentley.errorhandling

sealed class VTSError : AppError() {
    class RegistrationInformationMissing() : VTSError()
}
