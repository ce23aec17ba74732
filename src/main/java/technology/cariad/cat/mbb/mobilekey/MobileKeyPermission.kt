/*
 * Models one mobile key permission record as an immutable value, with data-class style copy,
 * equality and hashing written out by hand. Records enter through the companion's fromJson, which
 * reads each key, decodes the enum-like fields through the public parse helpers and calls the
 * constructor positionally. serialize writes the same keys back and leaves out null fields. The
 * parse helpers accept either a bare string or a JSON object for each enum-like value and throw
 * JSONException for anything else. Because equals, hashCode, copy, toString, serialize and
 * fromJson each list every property, a new property has to be added to all six.
 */
package technology.cariad.cat.mbb.mobilekey

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

import technology.cariad.cat.utility.extensions.findEnumByStringValue
import technology.cariad.cat.utility.extensions.getDate
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optDate
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putDate
import technology.cariad.cat.utility.extensions.putDateOmitNull
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeStringEnum

/**
 * Every property is a val, so an instance never changes after construction; to get a changed
 * version, call copy and use the new instance it returns.
 */
public class MobileKeyPermission(
    public val id: String,
    public val vin: String,
    public val secureElementId: String?,
    public val nutzerPortalId: String,
    public val nutzerUserName: String,
    public val verwalterPortalId: String,
    public val verwalterUserName: String,
    public val state: PermissionState,
    public val installationState: PermissionInstallationState?,
    public val endingReason: PermissionEndingReason?,
    public val expirationTimestamp: Date?,
    public val timestampStateChanged: Date,
    public val timestampCreated: Date?,
    public val timestampConfirmed: Date?,
    public val timestampAccepted: Date?,
    public val timestampEnded: Date?,
    public val vTanExpirationTimestamp: Date?,
    public val frontendAlias: String?,
    public val removalState: MobileKeyRemovalState?,
) : JSONSerializable {
    /**
     * Works like a data class copy: each parameter defaults to the current value, so only named
     * arguments change anything. For example, copy(removalState = MobileKeyRemovalState.REMOVED)
     * keeps the other eighteen fields. Nullable fields can be cleared by passing null explicitly.
     */
    public fun copy(
        id: String = this.id,
        vin: String = this.vin,
        secureElementId: String? = this.secureElementId,
        nutzerPortalId: String = this.nutzerPortalId,
        nutzerUserName: String = this.nutzerUserName,
        verwalterPortalId: String = this.verwalterPortalId,
        verwalterUserName: String = this.verwalterUserName,
        state: PermissionState = this.state,
        installationState: PermissionInstallationState? = this.installationState,
        endingReason: PermissionEndingReason? = this.endingReason,
        expirationTimestamp: Date? = this.expirationTimestamp,
        timestampStateChanged: Date = this.timestampStateChanged,
        timestampCreated: Date? = this.timestampCreated,
        timestampConfirmed: Date? = this.timestampConfirmed,
        timestampAccepted: Date? = this.timestampAccepted,
        timestampEnded: Date? = this.timestampEnded,
        vTanExpirationTimestamp: Date? = this.vTanExpirationTimestamp,
        frontendAlias: String? = this.frontendAlias,
        removalState: MobileKeyRemovalState? = this.removalState
    ): MobileKeyPermission = MobileKeyPermission(
        id,
        vin,
        secureElementId,
        nutzerPortalId,
        nutzerUserName,
        verwalterPortalId,
        verwalterUserName,
        state,
        installationState,
        endingReason,
        expirationTimestamp,
        timestampStateChanged,
        timestampCreated,
        timestampConfirmed,
        timestampAccepted,
        timestampEnded,
        vTanExpirationTimestamp,
        frontendAlias,
        removalState
    )

    /**
     * Compares all nineteen properties one by one and returns false at the first difference. Dates
     * are compared with Date.equals, which compares their millisecond values. This method has to
     * stay in step with hashCode, so that two equal objects also get the same hash.
     */
    override fun equals(other: Any?): Boolean {
        // Identity shortcut: the same reference is always equal, so the property checks are
        // skipped.
        if (this === other) return true
        // The class is final, so this is check also acts as an exact type check, and equality
        // stays symmetric.
        if (other !is MobileKeyPermission) return false

        if (id != other.id) return false
        if (vin != other.vin) return false
        if (secureElementId != other.secureElementId) return false
        if (nutzerPortalId != other.nutzerPortalId) return false
        if (nutzerUserName != other.nutzerUserName) return false
        if (verwalterPortalId != other.verwalterPortalId) return false
        if (verwalterUserName != other.verwalterUserName) return false
        if (state != other.state) return false
        if (installationState != other.installationState) return false
        if (endingReason != other.endingReason) return false
        if (expirationTimestamp != other.expirationTimestamp) return false
        if (timestampStateChanged != other.timestampStateChanged) return false
        if (timestampCreated != other.timestampCreated) return false
        if (timestampConfirmed != other.timestampConfirmed) return false
        if (timestampAccepted != other.timestampAccepted) return false
        if (timestampEnded != other.timestampEnded) return false
        if (vTanExpirationTimestamp != other.vTanExpirationTimestamp) return false
        if (frontendAlias != other.frontendAlias) return false
        if (removalState != other.removalState) return false

        return true
    }

    /**
     * Folds the same fields in constructor order with the usual multiplier of 31, and a null field
     * adds 0. With only two fields the result would be 31 * id.hashCode() + vin.hashCode(). Int
     * overflow simply wraps around and causes no error.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + vin.hashCode()
        result = 31 * result + (secureElementId?.hashCode() ?: 0)
        result = 31 * result + nutzerPortalId.hashCode()
        result = 31 * result + nutzerUserName.hashCode()
        result = 31 * result + verwalterPortalId.hashCode()
        result = 31 * result + verwalterUserName.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + (installationState?.hashCode() ?: 0)
        result = 31 * result + (endingReason?.hashCode() ?: 0)
        result = 31 * result + (expirationTimestamp?.hashCode() ?: 0)
        result = 31 * result + timestampStateChanged.hashCode()
        result = 31 * result + (timestampCreated?.hashCode() ?: 0)
        result = 31 * result + (timestampConfirmed?.hashCode() ?: 0)
        result = 31 * result + (timestampAccepted?.hashCode() ?: 0)
        result = 31 * result + (timestampEnded?.hashCode() ?: 0)
        result = 31 * result + (vTanExpirationTimestamp?.hashCode() ?: 0)
        result = 31 * result + (frontendAlias?.hashCode() ?: 0)
        result = 31 * result + (removalState?.hashCode() ?: 0)
        return result
    }

    /**
     * Keys are written in a different order than the constructor, which makes no difference for a
     * JSON object. Nullable fields are left out when null instead of being written as null.
     * endingReason is written as its rawValue string, which matches the String branch of
     * parsePermissionEndingReason. state, removalState and installationState go through
     * putSerializable, and the parse helpers accept either a string or an object form for them.
     */
    override fun serialize(): JSONObject = JSONObject()
        .putString(id, "id")
        .putString(vin, "vin")
        .putString(nutzerPortalId, "nutzerPortalId")
        .putString(nutzerUserName, "nutzerUserName")
        .putString(verwalterPortalId, "verwalterPortalId")
        .putString(verwalterUserName, "verwalterUserName")
        .putSerializable(state, "state")
        .putStringOmitNull(secureElementId, "secureElementId")
        .putStringOmitNull(endingReason?.rawValue, "endingReason")
        .putStringOmitNull(frontendAlias, "frontendAlias")
        .putDateOmitNull(expirationTimestamp, "expirationTimestamp")
        .putDateOmitNull(vTanExpirationTimestamp, "vTanExpirationTimestamp")
        .putDate(timestampStateChanged, "timestampStateChanged")
        .putDateOmitNull(timestampCreated, "timestampCreated")
        .putDateOmitNull(timestampAccepted, "timestampAccepted")
        .putDateOmitNull(timestampConfirmed, "timestampConfirmed")
        .putDateOmitNull(timestampEnded, "timestampEnded")
        .putSerializableOmitNull(removalState, "removalState")
        .putSerializableOmitNull(installationState, "installationState")

    /**
     * Prints every property in constructor order, shows null fields as null, and formats Date
     * values with their default toString.
     */
    override fun toString(): String =
        "MobileKeyPermission(id=$id, vin=$vin, secureElementId=$secureElementId, " +
            "nutzerPortalId=$nutzerPortalId, nutzerUserName=$nutzerUserName, " +
            "verwalterPortalId=$verwalterPortalId, verwalterUserName=$verwalterUserName, " +
            "state=$state, installationState=$installationState, endingReason=$endingReason, " +
            "expirationTimestamp=$expirationTimestamp, timestampStateChanged=$timestampStateChanged, " +
            "timestampCreated=$timestampCreated, timestampConfirmed=$timestampConfirmed, " +
            "timestampAccepted=$timestampAccepted, timestampEnded=$timestampEnded, " +
            "vTanExpirationTimestamp=$vTanExpirationTimestamp, frontendAlias=$frontendAlias, " +
            "removalState=$removalState)"

    /**
     * The companion is the JSONInstantiator for this type, so any code that holds only the
     * companion can build instances through fromJson. The parse helpers are public and can also be
     * called on their own.
     */
    public companion object : JSONInstantiator<MobileKeyPermission> {
        /**
         * A bare string is matched with findEnumByStringValue, and a JSON object is passed to
         * decodeStringEnum. An unmatched string, or a value of any other type such as a number,
         * throws JSONException with the message "state invalid".
         */
        public fun parsePermissionState(value: Any): PermissionState = when (value) {
            is String -> PermissionState::class.findEnumByStringValue(value)
                ?: throw JSONException("state invalid")

            is JSONObject -> (decodeStringEnum(PermissionState::class, value) as PermissionState)
            else -> throw JSONException("state invalid")
        }

        /**
         * Follows the same string-or-object rule as parsePermissionState; a failure throws with
         * the message "installationState invalid".
         */
        public fun parsePermissionInstallationState(value: Any): PermissionInstallationState = when (value) {
            is String -> PermissionInstallationState::class.findEnumByStringValue(value)
                ?: throw JSONException("installationState invalid")

            is JSONObject -> (decodeStringEnum(PermissionInstallationState::class, value) as PermissionInstallationState)
            else -> throw JSONException("installationState invalid")
        }

        /**
         * Unlike the other parsers, this one goes through fromRawValue. For the object form it
         * reads the nested "value" string first, so {"value": "X"} becomes fromRawValue("X"). This
         * function has no separate branch for an unknown string, so what happens with an
         * unrecognised raw value depends on fromRawValue.
         */
        public fun parsePermissionEndingReason(value: Any): PermissionEndingReason = when (value) {
            is String -> PermissionEndingReason.fromRawValue(value)
            is JSONObject -> PermissionEndingReason.fromRawValue(value.getStringPath("value"))
            else -> throw JSONException("endingReason invalid")
        }

        /**
         * Follows the same string-or-object rule as parsePermissionState; a failure throws with
         * the message "removalState invalid".
         */
        public fun parseMobileKeyRemovalState(value: Any): MobileKeyRemovalState = when (value) {
            is String -> MobileKeyRemovalState::class.findEnumByStringValue(value)
                ?: throw JSONException("removalState invalid")

            is JSONObject -> (decodeStringEnum(MobileKeyRemovalState::class, value) as MobileKeyRemovalState)
            else -> throw JSONException("removalState invalid")
        }

        /**
         * Required fields are read with the get and require helpers, which return non-null String,
         * Date or enum values. Optional fields use the opt helpers, which give null when the key
         * is missing. A malformed enum-like value makes its parse helper throw JSONException, so
         * no partial object is ever built.
         */
        public override fun fromJson(jsonObject: JSONObject): MobileKeyPermission {
            val id: String = jsonObject.getStringPath("id")
            val vin: String = jsonObject.getStringPath("vin")
            val secureElementId: String? = jsonObject.optStringOrNull("secureElementId")
            val nutzerPortalId: String = jsonObject.getStringPath("nutzerPortalId")
            val nutzerUserName: String = jsonObject.getStringPath("nutzerUserName")
            val verwalterPortalId: String = jsonObject.getStringPath("verwalterPortalId")
            val verwalterUserName: String = jsonObject.getStringPath("verwalterUserName")
            // state is the only required enum-like field; installationState, endingReason and
            // removalState stay null when their key is missing.
            val state: PermissionState = jsonObject.requireInstance("state") { parsePermissionState(it) }
            val installationState: PermissionInstallationState? =
                jsonObject.optInstance("installationState") { parsePermissionInstallationState(it) }
            val endingReason: PermissionEndingReason? =
                jsonObject.optInstance("endingReason") { parsePermissionEndingReason(it) }
            val expirationTimestamp: Date? = jsonObject.optDate("expirationTimestamp")
            // timestampStateChanged is the only required date, which matches its non-null type and
            // the putDate call in serialize.
            val timestampStateChanged: Date = jsonObject.getDate("timestampStateChanged")
            val timestampCreated: Date? = jsonObject.optDate("timestampCreated")
            val timestampConfirmed: Date? = jsonObject.optDate("timestampConfirmed")
            val timestampAccepted: Date? = jsonObject.optDate("timestampAccepted")
            val timestampEnded: Date? = jsonObject.optDate("timestampEnded")
            val vTanExpirationTimestamp: Date? = jsonObject.optDate("vTanExpirationTimestamp")
            val frontendAlias: String? = jsonObject.optStringOrNull("frontendAlias")
            val removalState: MobileKeyRemovalState? =
                jsonObject.optInstance("removalState") { parseMobileKeyRemovalState(it) }

            // Arguments are passed by position, so their order must match the constructor exactly.
            // Swapping two String fields, for example nutzerUserName and verwalterUserName, would
            // still compile but would silently put each value in the wrong field.
            return MobileKeyPermission(
                id,
                vin,
                secureElementId,
                nutzerPortalId,
                nutzerUserName,
                verwalterPortalId,
                verwalterUserName,
                state,
                installationState,
                endingReason,
                expirationTimestamp,
                timestampStateChanged,
                timestampCreated,
                timestampConfirmed,
                timestampAccepted,
                timestampEnded,
                vTanExpirationTimestamp,
                frontendAlias,
                removalState
            )
        }
    }
}
