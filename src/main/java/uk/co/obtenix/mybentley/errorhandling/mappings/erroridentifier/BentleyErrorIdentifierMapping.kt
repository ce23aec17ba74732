/*
 * Converts BentleyError and VehicleTrackingError values into UserfacingErrorIdentifier codes. A
 * BentleyError carries an HTTP error, which goes to the HttpError mapping, or a vehicle tracking error,
 * which goes to the second function. Tracking failures end up with B.VTS codes numbered 1 to 13 in
 * the order of its when, and a missing micro service base URL gets B.8.
 */
package uk.co.obtenix.mybentley.errorhandling.mappings.erroridentifier

import de.ixmevex.bentleyconnector.errors.BentleyError
import de.ixmevex.bentleyconnector.vehicletracking.VehicleTrackingError
import uk.co.obtenix.mybentley.errorhandling.toUserfacingErrorIdentifier

internal fun BentleyError.toBentleyUserfacingErrorIdentifier() = when (this) {
    is BentleyError.Http -> this.httpError.toUserfacingErrorIdentifier()
    is BentleyError.VehicleTracking -> this.error.toVehicleTrackingUserfacingErrorIdentifier()
    is BentleyError.MicroServiceBaseURLMissing -> UserfacingErrorIdentifier("B.8")
}

/**
 * Each subtype has its own code, so RegistrationInvalidActivationCode maps to B.VTS.9. Because the
 * when has no else branch, a new VehicleTrackingError subtype stops compilation until it is given
 * a code here.
 */
internal fun VehicleTrackingError.toVehicleTrackingUserfacingErrorIdentifier() = when (this) {
    is VehicleTrackingError.AgreementNotFound -> UserfacingErrorIdentifier("B.VTS.1")
    is VehicleTrackingError.AgreementLanguageNotFound -> UserfacingErrorIdentifier("B.VTS.2")
    is VehicleTrackingError.AgreementTypeNotFound -> UserfacingErrorIdentifier("B.VTS.3")
    is VehicleTrackingError.AgreementUserNotFound -> UserfacingErrorIdentifier("B.VTS.4")
    is VehicleTrackingError.AgreementVehicleNotFound -> UserfacingErrorIdentifier("B.VTS.5")
    is VehicleTrackingError.AgreementVehicleNotBelongToUser -> UserfacingErrorIdentifier("B.VTS.6")
    is VehicleTrackingError.RegistrationInvalidPhoneNumberFormat -> UserfacingErrorIdentifier("B.VTS.7")
    is VehicleTrackingError.RegistrationTimeTooShortBetweenTwoCodeGenerations -> UserfacingErrorIdentifier("B.VTS.8")
    is VehicleTrackingError.RegistrationInvalidActivationCode -> UserfacingErrorIdentifier("B.VTS.9")
    is VehicleTrackingError.RegistrationNewActivationCodeRequestNeeded -> UserfacingErrorIdentifier("B.VTS.10")
    is VehicleTrackingError.InvalidData -> UserfacingErrorIdentifier("B.VTS.11")
    is VehicleTrackingError.StateNotDefined -> UserfacingErrorIdentifier("B.VTS.12")
    is VehicleTrackingError.File -> UserfacingErrorIdentifier("B.VTS.13")
}
