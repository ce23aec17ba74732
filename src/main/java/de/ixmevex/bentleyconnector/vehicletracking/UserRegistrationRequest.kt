/*
 * Base for requests in the user registration flow, adding registration-specific backend error
 * codes to the vehicle tracking error mapping.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import de.ixmevex.bentleyconnector.Connector

abstract class UserRegistrationRequest<ResultType>(connector: Connector) :
    VehicleTrackingRequest<ResultType>(connector) {
    /**
     * Matches the code exactly: each of the four registration codes becomes its
     * VehicleTrackingError case with this request's errorContext, and any other code falls back to
     * the base mapping.
     */
    override fun toVehicleTrackingError(code: String): VehicleTrackingError? = when (code) {
        "REGISTRATION_INVALID_PHONE_NUMBER_FORMAT" -> VehicleTrackingError.RegistrationInvalidPhoneNumberFormat(errorContext)
        "REGISTRATION_INVALID_ACTIVATION_CODE" -> VehicleTrackingError.RegistrationInvalidActivationCode(errorContext)
        "REGISTRATION_NEW_ACTIVATION_CODE_REQUEST_NEEDED" -> VehicleTrackingError.RegistrationNewActivationCodeRequestNeeded(errorContext)
        "REGISTRATION_TIME_TOO_SHORT_BETWEEN_TWO_CODE_GENERATIONS" -> VehicleTrackingError.RegistrationTimeTooShortBetweenTwoCodeGenerations(errorContext)
        else -> super.toVehicleTrackingError(code)
    }
}
