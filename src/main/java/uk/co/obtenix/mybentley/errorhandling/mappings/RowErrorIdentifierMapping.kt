/*
 * Translates VIN scanner, Google Places and address-resolver failures into
 * UserfacingErrorIdentifier codes, with one fixed code for each error subtype, so every failure
 * can be reported under a stable short identifier. HTTP failures are not coded here but are passed
 * on to the HttpError mapping. The resolver mapping unwraps its client error and reuses the Google Places
 * mapping.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings

import technology.cariad.cat.google.places.GooglePlacesError
import technology.cariad.cat.googleplacesgeocoder.GooglePlacesAddressResolver

import uk.co.obtenix.mybentley.addvehicle.vinscanner.ui.VINScannerError
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.UserfacingErrorIdentifier
import uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier.mapToUserfacingErrorIdentifier

internal fun VINScannerError.toUserfacingErrorIdentifier() = when (this) {
    is VINScannerError.Camera           -> UserfacingErrorIdentifier("VINS.2")
    is VINScannerError.Detector         -> UserfacingErrorIdentifier("VINS.3")
    is VINScannerError.GooglePlayServicesError -> UserfacingErrorIdentifier("VINS.1")
}

/**
 * Each API subtype gets its own GPE code, so ZeroResults becomes GPE.6 and NotFound becomes GPE.2.
 * Only the Http case defers to the HttpError mapping.
 */
internal fun GooglePlacesError.toUserfacingErrorIdentifier() = when (this) {
    is GooglePlacesError.Http -> this.httpError.mapToUserfacingErrorIdentifier()
    is GooglePlacesError.API.InvalidRequest -> UserfacingErrorIdentifier("GPE.1")
    is GooglePlacesError.API.NotFound -> UserfacingErrorIdentifier("GPE.2")
    is GooglePlacesError.API.OverQueryLimit -> UserfacingErrorIdentifier("GPE.3")
    is GooglePlacesError.API.RequestDenied -> UserfacingErrorIdentifier("GPE.4")
    is GooglePlacesError.API.UnknownError -> UserfacingErrorIdentifier("GPE.5")
    is GooglePlacesError.API.ZeroResults -> UserfacingErrorIdentifier("GPE.6")
}

internal fun GooglePlacesAddressResolver.Error.toUserfacingErrorIdentifier() = when (this) {
    is GooglePlacesAddressResolver.Error.Client -> this.error.toUserfacingErrorIdentifier()
}
