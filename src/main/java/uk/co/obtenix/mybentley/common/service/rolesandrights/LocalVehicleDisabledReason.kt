package uk.co.obtenix.mybentley.common.service.rolesandrights

/**
 * Represents reasons why a local vehicle is disabled.
 */
sealed class LocalVehicleDisabledReason {
    /** The service is dormant. */
    data object DormantService : LocalVehicleDisabledReason()

    /** The GPS is pseudonymous. */
    data object PseudonymousGPS : LocalVehicleDisabledReason()

    /** The GPS is personal. */
    data object PersonalGPS : LocalVehicleDisabledReason()

    /** The user is personal. */
    data object PersonalUser : LocalVehicleDisabledReason()
}
