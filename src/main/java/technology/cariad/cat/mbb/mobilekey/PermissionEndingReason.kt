/*
 * Lists the reasons a user's mobile key permission can end, each one paired with the exact string
 * used in transport. The named reasons are singleton objects. A string that matches none of them
 * is kept in Unknown, so the original value is never lost. The rawValue property is open so that
 * Unknown can supply it from its constructor.
 */
package technology.cariad.cat.mbb.mobilekey

/**
 * The reason why a user permission has ended.
 * @property rawValue The transport value for this reason.
 */
sealed class PermissionEndingReason(
    open val rawValue: String
) {
    /** The permission has been declined. */
    object Declined : PermissionEndingReason("Declined")

    /** The permission has expired. */
    object Expired : PermissionEndingReason("Expired")

    /** The user's identity has changed. */
    object IdentityChanged : PermissionEndingReason("IdentityChanged")

    /** The installation the permission was for has failed. */
    object InstallationFailed : PermissionEndingReason("InstallationFailed")

    /** The primary user's account has been deleted. */
    object PrimaryUserAccountDeleted : PermissionEndingReason("PrimaryUserAccountDeleted")

    /** The permission has been returned. */
    object Returned : PermissionEndingReason("Returned")

    /** The user permission has been revoked. */
    object Revoked : PermissionEndingReason("Revoked")

    /** The service has been deactivated. */
    object ServiceDeactivated : PermissionEndingReason("ServiceDeactivated")

    /** The primary user has been switched. */
    object SwitchedPu : PermissionEndingReason("SwitchedPU")

    /** The user's account has been deleted. */
    object UserAccountDeleted : PermissionEndingReason("UserAccountDeleted")

    /** The vehicle has been removed. */
    object VehicleRemoved : PermissionEndingReason("VehicleRemoved")

    /**
     * A raw value that matches no defined reason.
     *
     * @property rawValue The transport value for this reason.
     */
    data class Unknown(override val rawValue: String) : PermissionEndingReason(rawValue)

    /**
     * The singleton objects print through this, for example Expired prints
     * PermissionEndingReason(rawValue='Expired'). This override is not final, so the data class
     * Unknown generates its own toString instead.
     */
    override fun toString(): String {
        return "PermissionEndingReason(rawValue='${rawValue}')"
    }

    companion object {
        private val known: List<PermissionEndingReason> by lazy {
            listOf(
                Declined, Expired, IdentityChanged, InstallationFailed, PrimaryUserAccountDeleted,
                Returned, Revoked, ServiceDeactivated, SwitchedPu, UserAccountDeleted, VehicleRemoved
            )
        }

        /**
         * The defined reason with this transport value, or Unknown carrying it.
         */
        fun fromRawValue(rawValue: String): PermissionEndingReason =
            known.firstOrNull { it.rawValue == rawValue } ?: Unknown(rawValue)
    }
}
