/*
 * Converts a transport string back into a PermissionEndingReason by comparing it with each
 * object's rawValue, and falls back to Unknown so that every string maps to some reason.
 */
@file:JvmName("PermissionEndingReasonKt")

package technology.cariad.cat.mbb.mobilekey

/**
 * Maps a raw value to its [PermissionEndingReason], or [PermissionEndingReason.Unknown] if none matches.
 */
fun String.permissionEndingReason(): PermissionEndingReason {
    // The match is exact and case-sensitive, and it checks the objects' rawValue fields rather
    // than their names. For example, "SwitchedPU" maps to SwitchedPu, while "switchedpu" or
    // "SwitchedPu" becomes Unknown holding that text.
    return when (this) {
        PermissionEndingReason.Returned.rawValue -> PermissionEndingReason.Returned
        PermissionEndingReason.Revoked.rawValue -> PermissionEndingReason.Revoked
        PermissionEndingReason.Expired.rawValue -> PermissionEndingReason.Expired
        PermissionEndingReason.SwitchedPu.rawValue -> PermissionEndingReason.SwitchedPu
        PermissionEndingReason.Declined.rawValue -> PermissionEndingReason.Declined
        PermissionEndingReason.IdentityChanged.rawValue -> PermissionEndingReason.IdentityChanged
        PermissionEndingReason.ServiceDeactivated.rawValue -> PermissionEndingReason.ServiceDeactivated
        PermissionEndingReason.InstallationFailed.rawValue -> PermissionEndingReason.InstallationFailed
        PermissionEndingReason.VehicleRemoved.rawValue -> PermissionEndingReason.VehicleRemoved
        PermissionEndingReason.UserAccountDeleted.rawValue -> PermissionEndingReason.UserAccountDeleted
        PermissionEndingReason.PrimaryUserAccountDeleted.rawValue -> PermissionEndingReason.PrimaryUserAccountDeleted
        else -> PermissionEndingReason.Unknown(this)
    }
}
