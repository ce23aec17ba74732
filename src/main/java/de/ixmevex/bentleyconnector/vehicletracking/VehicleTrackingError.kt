/*
 * Defines the closed set of errors that vehicle tracking requests report. Each case carries only a
 * ContextualizedErrorContext and no other data. Request classes turn backend error codes into
 * these cases, as UserRegistrationRequest does for the four registration codes.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

/**
 * Because the class is sealed, a when over its cases can be exhaustive without an else branch, and
 * adding a case forces every such when to handle it.
 */
sealed class VehicleTrackingError(override val context: ContextualizedErrorContext) : ContextualizedError {
    class AgreementLanguageNotFound(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class AgreementNotFound(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class AgreementTypeNotFound(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class AgreementUserNotFound(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class AgreementVehicleNotBelongToUser(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class AgreementVehicleNotFound(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class File(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class InvalidData(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    /**
     * The four Registration cases are created by UserRegistrationRequest from the REGISTRATION_
     * error codes of the same meaning.
     */
    class RegistrationInvalidActivationCode(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class RegistrationInvalidPhoneNumberFormat(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class RegistrationNewActivationCodeRequestNeeded(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class RegistrationTimeTooShortBetweenTwoCodeGenerations(context: ContextualizedErrorContext) : VehicleTrackingError(context)
    class StateNotDefined(context: ContextualizedErrorContext) : VehicleTrackingError(context)
}
