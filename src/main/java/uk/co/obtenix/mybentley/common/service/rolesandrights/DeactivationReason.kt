package uk.co.obtenix.mybentley.common.service.rolesandrights

/**
 * Represents possible reasons for service deactivation.
 */
sealed class DeactivationReason {
    /** Service is not configured for the vehicle. */
    data object NotConfigured : DeactivationReason()

    /** Service was initially disabled for the vehicle. */
    data object InitiallyDisabled : DeactivationReason()

    /** Service was disabled by a Fleet Administrator. */
    data object DisabledByFleetAdmin : DeactivationReason()

    /** Service is deactivated. */
    data object Deactivated : DeactivationReason()

    /** Service was switched off. */
    data object SwitchedOff : DeactivationReason()

    /** Service has no active license. */
    data object NoActiveLicense : DeactivationReason()

    /** Insufficient permissions to use the service. */
    data object InsufficientPermissions : DeactivationReason()

    /** Primary user has not been verified. */
    data object PrimaryUserNotVerified : DeactivationReason()

    /** Terms and conditions have not been accepted. */
    data object TermsAndConditionsNotAccepted : DeactivationReason()

    /** Local vehicle is disabled for a specific [specificReason]. */
    class LocalVehicleDisabled(val specificReason: LocalVehicleDisabledReason?) : DeactivationReason()

    /** Role status is disabled for a specific [specificReason]. */
    class RoleStatus(val specificReason: RoleStatusDisabledReasons) : DeactivationReason()

    /** Unknown reason for deactivation. */
    data object Unknown : DeactivationReason()
}
