/*
 * Holds one charger setting value with its optional reason and state, and writes it to JSON either
 * in full or as the value alone. Value must be an enum that also has a string form, which both
 * JSON forms use.
 */
package technology.cariad.cat.mbb.remotebatterycharge

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.StringEnum

/**
 * The combination of a state, a charger settings value and a reason.
 *
 * @param value The applied value.
 * @param reason The reason for the value.
 * @param state The state for the value.
 */
public data class ValueReasonState<Value>(
    val value: Value,
    val reason: ChargerSettings.Reason?,
    val state: ChargerSettings.State?
) : JSONSerializable where Value : Enum<*>, Value : StringEnum {

    /**
     * Serializes only the string value of [value] to a [JSONObject].
     */
    internal fun toValueJson(): JSONObject =
        JSONObject().putString(value.value, "value")

    /**
     * Equal only when value, reason and state are all equal; a null reason or state matches only
     * another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueReasonState<*>) return false

        if (value != other.value) return false
        if (reason != other.reason) return false
        return state == other.state
    }

    /**
     * With reason and state both null, each step adds 0, so the result is 31 * 31 *
     * value.hashCode(), and objects that are equal get equal hashes.
     */
    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        return result
    }

    /**
     * The value key is always written, while the reason and state keys are left out when they are
     * null.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putSerializable(value, "value")
            .putSerializableOmitNull(reason, "reason")
            .putSerializableOmitNull(state, "state")

    companion object
}
