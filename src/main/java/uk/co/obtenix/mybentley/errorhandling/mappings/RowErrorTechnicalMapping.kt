/*
 * Gives each VINScannerError subtype a TechnicalError.Specific label naming its kind, so Camera
 * becomes CameraError; the when has no else branch, so a new subtype needs a case here before it
 * compiles.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings

import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import uk.co.obtenix.mybentley.errorhandling.mappings.technical.TechnicalError

internal fun VINScannerError.toTechnicalError(): TechnicalError = when (this) {
    is VINScannerError.Camera -> TechnicalError.Specific("CameraError")
    is VINScannerError.Detector -> TechnicalError.Specific("DetectorError")
    is VINScannerError.GooglePlayServicesError -> TechnicalError.Specific("GooglePlayServicesError")
}
