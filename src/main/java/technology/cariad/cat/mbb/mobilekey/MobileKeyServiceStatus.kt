/*
 * Holds a user's mobile key service status (role, security level, licence counts, fleet mode and
 * activation flags) and converts it to and from JSON. Two JSON shapes are handled. The JSONObject
 * constructor reads the server reply, where every field sits under serviceStatusMobileKey and the
 * licence counts are named mkLicensesCount and mkLicensesFreeCount. serialize and the companion
 * fromJson write and read a flat shape keyed by the property names, so output of serialize must be
 * read back with fromJson, not with the constructor. equals and hashCode cover all eight
 * properties, so instances compare by value.
 */
package technology.cariad.cat.mbb.mobilekey

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.mbb.rolesandrights.OperationList.UserRole
import technology.cariad.cat.mbb.rolesandrights.UserSecurityLevel
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.optBooleanPath
import technology.cariad.cat.utility.extensions.optIntPath
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

class MobileKeyServiceStatus(
    val userRole: UserRole,
    val userRoleSecurityLevel: UserSecurityLevel,
    val totalLicensesCount: Int?,
    val freeLicensesCount: Int?,
    val fleetMode: Boolean?,
    val mobileKeyActivated: Boolean,
    val smartCardActivated: Boolean?,
    val userActivationStatus: String?,
) : JSONSerializable {

    /**
     * Role and security level are decoded as non-null enums, and the counts, fleet mode, smart
     * card flag and activation status stay null when absent. mobileKeyActivated is true unless the
     * reply holds an explicit false, so a missing or null flag counts as activated.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.decodeStringEnum<UserRole>(
            "serviceStatusMobileKey",
            "userRole"
        ),
        jsonObject.decodeStringEnum<UserSecurityLevel>(
            "serviceStatusMobileKey",
            "userRoleSecurityLevel"
        ),
        jsonObject.optIntPath("serviceStatusMobileKey", "mkLicensesCount"),
        jsonObject.optIntPath("serviceStatusMobileKey", "mkLicensesFreeCount"),
        jsonObject.optBooleanPath("serviceStatusMobileKey", "fleetMode"),
        jsonObject.optBooleanPath("serviceStatusMobileKey", "mobileKeyActivated") != false,
        jsonObject.optBooleanPath("serviceStatusMobileKey", "smartCardActivated"),
        jsonObject.optStringPath("serviceStatusMobileKey", "userActivationStatus"),
    )

    /**
     * Compares every property in turn; a property added later must be added both here and in
     * hashCode to keep the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MobileKeyServiceStatus) return false

        if (userRole != other.userRole) return false
        if (userRoleSecurityLevel != other.userRoleSecurityLevel) return false
        if (totalLicensesCount != other.totalLicensesCount) return false
        if (freeLicensesCount != other.freeLicensesCount) return false
        if (fleetMode != other.fleetMode) return false
        if (mobileKeyActivated != other.mobileKeyActivated) return false
        if (smartCardActivated != other.smartCardActivated) return false
        if (userActivationStatus != other.userActivationStatus) return false

        return true
    }

    /**
     * Combines the properties with the usual 31 multiplier in the same order as equals. A null
     * property contributes 0, and the nullable counts contribute their int value directly, so a
     * total count of 5 adds 5 at its step.
     */
    override fun hashCode(): Int {
        var result = userRole.hashCode()
        result = 31 * result + userRoleSecurityLevel.hashCode()
        result = 31 * result + (totalLicensesCount ?: 0)
        result = 31 * result + (freeLicensesCount ?: 0)
        result = 31 * result + (fleetMode?.hashCode() ?: 0)
        result = 31 * result + mobileKeyActivated.hashCode()
        result = 31 * result + (smartCardActivated?.hashCode() ?: 0)
        result = 31 * result + (userActivationStatus?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes the flat shape that fromJson reads. Role, security level and mobileKeyActivated are
     * always present, while the nullable properties are left out when null rather than written as
     * JSON null.
     */
    override fun serialize(): JSONObject {
        return JSONObject()
            .putSerializable(userRole, "userRole")
            .putSerializable(userRoleSecurityLevel, "userRoleSecurityLevel")
            .putBoolean(mobileKeyActivated, "mobileKeyActivated")
            .putStringOmitNull(userActivationStatus, "userActivationStatus")
            .putIntOmitNull(totalLicensesCount, "totalLicensesCount")
            .putIntOmitNull(freeLicensesCount, "freeLicensesCount")
            .putBooleanOmitNull(smartCardActivated, "smartCardActivated")
            .putBooleanOmitNull(fleetMode, "fleetMode")
    }

    override fun toString(): String =
        "MobileKeyServiceStatus(" +
                "userRole=$userRole, " +
                "userRoleSecurityLevel=$userRoleSecurityLevel, " +
                "totalLicensesCount=$totalLicensesCount, " +
                "freeLicensesCount=$freeLicensesCount, " +
                "fleetMode=$fleetMode, " +
                "mobileKeyActivated=$mobileKeyActivated, " +
                "smartCardActivated=$smartCardActivated, " +
                "userActivationStatus=$userActivationStatus" +
                ")"

    /**
     * fromJson requires userRole, userRoleSecurityLevel and mobileKeyActivated and reads the
     * remaining keys as optional, matching what serialize writes.
     */
    companion object : JSONInstantiator<MobileKeyServiceStatus> {
        override fun fromJson(jsonObject: JSONObject): MobileKeyServiceStatus {
            return MobileKeyServiceStatus(
                userRole = jsonObject.requireInstance(
                    key = "userRole",
                    instantiate = { parseUserRole(it) }
                ),
                userRoleSecurityLevel = jsonObject.requireInstance(
                    key = "userRoleSecurityLevel",
                    instantiate = { parseUserRoleSecurityLevel(it) }
                ),
                totalLicensesCount = jsonObject.optIntPath("totalLicensesCount"),
                freeLicensesCount = jsonObject.optIntPath("freeLicensesCount"),
                fleetMode = jsonObject.optBooleanPath("fleetMode"),
                mobileKeyActivated = jsonObject.getBooleanPath("mobileKeyActivated"),
                smartCardActivated = jsonObject.optBooleanPath("smartCardActivated"),
                userActivationStatus = jsonObject.optStringPath("userActivationStatus")
            )
        }

        /**
         * Accepts the role either as a plain string, looked up by its string value, or as a
         * JSONObject decoded with decodeStringEnum. An unknown string or a value of any other type
         * throws JSONException.
         */
        private fun parseUserRole(it: Any): UserRole {
            return if (it is String) {
                UserRole::class.findEnumByStringValue(it)
                    ?: throw JSONException("userRole invalid")
            } else if (it is JSONObject) {
                it.decodeStringEnum<UserRole>()
            } else {
                throw JSONException("userRole invalid")
            }
        }

        /**
         * Takes the same two forms as parseUserRole, for the security level; an unknown string or
         * any other type throws JSONException with its own message.
         */
        private fun parseUserRoleSecurityLevel(it: Any): UserSecurityLevel {
            return if (it is String) {
                UserSecurityLevel::class.findEnumByStringValue(it)
                    ?: throw JSONException("userRoleSecurityLevel invalid")
            } else if (it is JSONObject) {
                it.decodeStringEnum<UserSecurityLevel>()
            } else {
                throw JSONException("userRoleSecurityLevel invalid")
            }
        }
    }
}
