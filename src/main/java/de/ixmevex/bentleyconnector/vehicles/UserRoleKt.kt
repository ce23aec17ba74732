/*
 * Returns the shared constant on an exact, case-sensitive match, and otherwise wraps the string
 * unchanged.
 */
package de.ixmevex.bentleyconnector.vehicles

public fun String.toUserRole(): UserRole {
    return when (this) {
        UserRole.owner.rawValue -> UserRole.owner
        UserRole.secondaryUser.rawValue -> UserRole.secondaryUser
        UserRole.inactiveVin.rawValue -> UserRole.inactiveVin
        else -> UserRole(this)
    }
}
