/*
 * Picks the UserfacingError category and string resource shown for VIN scanner, Google Places and
 * address-resolver failures, alongside the identifier mappings that give codes for the same error
 * types. Several API errors share one message: quota, denial and unknown errors all read as a
 * server problem, while NotFound and ZeroResults both show the no-results text.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings

import technology.cariad.cat.google.places.GooglePlacesError
import technology.cariad.cat.googleplacesgeocoder.GooglePlacesAddressResolver

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import uk.co.obtenix.mybentley.errorhandling.mappings.userfacing.UserfacingError
import uk.co.obtenix.mybentley.errorhandling.toUserfacingError

/**
 * Every scanner failure is shown as an internal error; only the identifier and technical mappings
 * tell the three kinds apart.
 */
internal fun VINScannerError.toUserfacingError(): UserfacingError = when (this) {
    is VINScannerError.Camera -> UserfacingError.Internal()
    is VINScannerError.Detector -> UserfacingError.Internal()
    is VINScannerError.GooglePlayServicesError -> UserfacingError.Internal()
}

internal fun GooglePlacesError.toUserfacingError(): UserfacingError {
    return when (this) {
        is GooglePlacesError.Http -> this.httpError.toUserfacingError()

        is GooglePlacesError.API.OverQueryLimit,
        is GooglePlacesError.API.RequestDenied,
        is GooglePlacesError.API.UnknownError -> UserfacingError.Server(R.string.google_places_error_server)

        is GooglePlacesError.API.NotFound,
        is GooglePlacesError.API.ZeroResults -> UserfacingError.Specific(R.string.google_places_error_no_results)

        is GooglePlacesError.API.InvalidRequest -> UserfacingError.Internal()
    }
}

internal fun GooglePlacesAddressResolver.Error.toUserfacingError() = when (this) {
    is GooglePlacesAddressResolver.Error.Client -> this.error.toUserfacingError()
}
