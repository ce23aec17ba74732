/*
 * Describes the front and rear window heating states plus an error code, and moves them between
 * two JSON layouts. The secondary constructor reads the vehicle layout, where each value sits
 * under a "content" field of keys such as windowHeatingStateFront; it decodes the states as string
 * enums and the error code as an int enum. serialize writes flat front, rear and errorCode keys.
 * The companion's fromJson reads those same keys back and accepts each value either as a raw
 * string or int or as a nested enum object.
 */
package technology.cariad.cat.mbb.remotepretripclimatisation

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.decodeIntEnum
import technology.cariad.cat.utility.extensions.decodeStringEnum
import technology.cariad.cat.utility.extensions.putSerializable
import technology.cariad.cat.utility.extensions.requireInstance
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeIntEnum as decodeIntEnumFromJson
import technology.cariad.cat.utility.json.decodeStringEnum as decodeStringEnumFromJson
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.findEnumByStringValue

class WindowHeatingStatus(
    val front: HeatingState,
    val rear: HeatingState,
    val errorCode: RemotePretripClimatisationActionError
) : JSONSerializable {

    constructor(jsonObject: JSONObject) : this(
        front = jsonObject.decodeStringEnum<HeatingState>("windowHeatingStateFront", "content"),
        rear = jsonObject.decodeStringEnum<HeatingState>("windowHeatingStateRear", "content"),
        errorCode = jsonObject.decodeIntEnum<RemotePretripClimatisationActionError>(
            "windowHeatingErrorCode",
            "content"
        )
    )

    override fun serialize() = JSONObject()
        .putSerializable(front, "front")
        .putSerializable(rear, "rear")
        .putSerializable(errorCode, "errorCode")

    override fun toString() = "WindowHeatingStatus(front=$front, rear=$rear, errorCode=$errorCode)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WindowHeatingStatus) return false

        if (front != other.front) return false
        if (rear != other.rear) return false
        if (errorCode != other.errorCode) return false

        return true
    }

    /**
     * Combines the three fields with the usual multiplier of 31 so the hash agrees with equals,
     * which compares the same three fields.
     */
    override fun hashCode(): Int {
        var result = front.hashCode()
        result = 31 * result + rear.hashCode()
        result = 31 * result + errorCode.hashCode()
        return result
    }

    companion object : JSONInstantiator<WindowHeatingStatus> {

        /**
         * A raw string is looked up by its enum string value, and an unmatched one throws. A JSON
         * object goes through the generic string-enum decoder, and numbers or other types are
         * rejected with JSONException.
         */
        private fun parseFrontState(value: Any) = when (value) {

            is String -> HeatingState::class.findEnumByStringValue(value)
                ?: throw JSONException("front invalid")

            is JSONObject -> value.decodeStringEnumFromJson<HeatingState>()

            else -> throw JSONException("front invalid")
        }

        /**
         * Follows the same rules as parseFrontState but keeps its own branches, so the error
         * message names the rear field.
         */
        private fun parseRearState(value: Any) = when (value) {

            is String -> HeatingState::class.findEnumByStringValue(value)
                ?: throw JSONException("rear invalid")

            is JSONObject -> value.decodeStringEnumFromJson<HeatingState>()

            else -> throw JSONException("rear invalid")
        }

        /**
         * Only an Int is looked up by integer value, so a Long or Double errorCode falls to the
         * else branch and throws, as does an unmatched integer.
         */
        private fun parseErrorCode(value: Any) = when (value) {

            is Int -> RemotePretripClimatisationActionError::class.findEnumByIntValue(value)
                ?: throw JSONException("errorCode invalid")

            is JSONObject -> value.decodeIntEnumFromJson<RemotePretripClimatisationActionError>()

            else -> throw JSONException("errorCode invalid")
        }

        /**
         * All three keys go through requireInstance with an empty path array, and each field's
         * parser decides whether the value it receives is acceptable.
         */
        override fun fromJson(jsonObject: JSONObject) = WindowHeatingStatus(
            front = jsonObject.requireInstance("front", arrayOf(), ::parseFrontState),
            rear = jsonObject.requireInstance("rear", arrayOf(), ::parseRearState),
            errorCode = jsonObject.requireInstance("errorCode", arrayOf(), ::parseErrorCode)
        )
    }
}
