/*
 * Shared base for agreement endpoints. It translates agreement-specific backend error codes into
 * VehicleTrackingError variants and passes any other code on to the general vehicle-tracking
 * mapping.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import de.ixmevex.bentleyconnector.Connector

abstract class AgreementRequest<ResultType>(
    connector: Connector
) : VehicleTrackingRequest<ResultType>(connector) {

    /**
     * Matching is exact string equality, so a code that differs in case or prefix falls through to
     * super. For example, "AGREEMENT_USER_NOT_FOUND" gives AgreementUserNotFound carrying this
     * request's errorContext.
     */
    override fun toVehicleTrackingError(code: String): VehicleTrackingError? = when (code) {
        "AGREEMENT_AGREEMENT_NOT_FOUND" -> VehicleTrackingError.AgreementNotFound(errorContext)
        "AGREEMENT_AGREEMENT_TYPE_NOT_FOUND" -> VehicleTrackingError.AgreementTypeNotFound(errorContext)
        "AGREEMENT_LANGUAGE_NOT_FOUND" -> VehicleTrackingError.AgreementLanguageNotFound(errorContext)
        "AGREEMENT_USER_NOT_FOUND" -> VehicleTrackingError.AgreementUserNotFound(errorContext)
        "AGREEMENT_VEHICLE_NOT_BELONG_TO_USER" -> VehicleTrackingError.AgreementVehicleNotBelongToUser(errorContext)
        "AGREEMENT_VEHICLE_NOT_FOUND" -> VehicleTrackingError.AgreementVehicleNotFound(errorContext)
        else -> super.toVehicleTrackingError(code)
    }
}
