/*
 * Models one remote feature flag: its id, its enabled state and an optional string value. It
 * round-trips through a JSONObject under the keys flagID, flagsmith_flag_enabled and
 * flagsmith_flag_value. equals, hashCode and toString are written by hand and cover all three
 * fields, the same way a data class would.
 */
package uk.co.obtenix.mybentley.cms.data.model

import org.json.JSONObject

import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * These values define data that can be changed remotely of the app by the Flagsmith
 */
class FlagsmithFlag(
    val flagID: FlagID,
    val enabled: Boolean,
    val value: String?
): JSONSerializable {

    /**
     * From [FlagsmithFlag] to String key-value pair
     */
    override fun serialize(): JSONObject = JSONObject()
        .putSerializableOmitNull(flagID, "flagID")
        .putBooleanOmitNull(enabled, "flagsmith_flag_enabled")
        .putStringOmitNull(value, "flagsmith_flag_value")

    /**
     * Two flags match only when id, state and value all match. Two null values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FlagsmithFlag) return false

        if (flagID != other.flagID) return false
        if (enabled != other.enabled) return false
        if (value != other.value) return false
        return true
    }

    /**
     * A null value adds 0, so flags differing only by null versus absent value cannot occur.
     */
    override fun hashCode(): Int {
        var result = flagID.hashCode()
        result = 31 * result + enabled.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FlagsmithFlag(flagID=$flagID, enabled=$enabled, value=$value)"
    }

    companion object : JSONInstantiator<FlagsmithFlag> {

        /**
         * Only value is read with an optional getter, so a missing value key yields null while the
         * id and enabled keys are expected.
         */
        override fun fromJson(jsonObject: JSONObject): FlagsmithFlag = FlagsmithFlag(
            flagID = jsonObject.decodeStringEnum(FlagID::class, "flagID") as FlagID,
            enabled = jsonObject.getBooleanPath("flagsmith_flag_enabled"),
            value = jsonObject.optStringOrNull("flagsmith_flag_value")
        )
    }
}
