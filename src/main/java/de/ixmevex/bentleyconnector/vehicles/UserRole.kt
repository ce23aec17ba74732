/*
 * Models user roles as an open set compared by raw string. A role the backend sends that has no
 * named constant still decodes and round-trips unchanged.
 */
package de.ixmevex.bentleyconnector.vehicles

import kotlinx.serialization.Serializable

@Serializable(with = UserRoleSerializer::class)
/**
 * Custom enum-like wrapper for user roles.
 *
 * Only contains known constants, but may contain values that are used by the backend but not listed
 * below. Try not to touch it.
 *
 */
public class UserRole internal constructor(public val rawValue: String) {

    public companion object {
        /**
         * Main owner.
         */
        public val owner: UserRole = UserRole("OWNER")

        /**
         * Secondary user.
         */
        public val secondaryUser: UserRole = UserRole("SECONDARY_USER")

        /**
         * Role for an inactive VIN.
         */
        public val inactiveVin: UserRole = UserRole("INACTIVE_VIN")
    }

    /**
     * Equality depends only on rawValue, so a freshly built UserRole("OWNER") equals owner. It
     * also hashes the same, in step with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserRole) return false

        if (rawValue != other.rawValue) return false

        return true
    }

    override fun hashCode(): Int = rawValue.hashCode()

    override fun toString(): String = "UserRole(rawValue=$rawValue)"
}
