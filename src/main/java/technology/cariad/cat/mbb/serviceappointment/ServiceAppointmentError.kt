/*
 * Lists the appointment-specific failures. ServiceAppointmentRequest.mapError wraps them in
 * MBBError.ServiceAppointment with the request's error context.
 */
package technology.cariad.cat.mbb.serviceappointment

import technology.cariad.cat.utility.error.ContextualizedError
import technology.cariad.cat.utility.error.ContextualizedErrorContext

sealed class ServiceAppointmentError(override val context: ContextualizedErrorContext) :
    ContextualizedError {
    /**
     * Produced for a 400 response carrying error code "OTV.business.1002".
     */
    class UnknownVin(context: ContextualizedErrorContext) : ServiceAppointmentError(context)
    /**
     * Produced for a 400 response carrying error code "OTV.business.1006".
     */
    class InvalidServicePartner(context: ContextualizedErrorContext) :
        ServiceAppointmentError(context)
}
