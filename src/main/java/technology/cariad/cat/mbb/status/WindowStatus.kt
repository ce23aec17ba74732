/*
 * Holds a window's open status and open position, either of which may be absent, and converts it
 * to and from JSON and from raw fields. serialize writes only the values that are set. fromJson
 * accepts the open status either as a bare int or as an encoded enum object, so both stored forms
 * can be read back. fromFields builds a status from two optional fields and returns null when
 * neither field yields a value.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.utility.extensions.findEnumByIntValue
import technology.cariad.cat.utility.extensions.optInstance
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putSerializableOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable
import technology.cariad.cat.utility.json.decodeIntEnum

data class WindowStatus(
    val openStatus: OpenStatus?,
    val openPosition: Int?
) : JSONSerializable {

    override fun serialize(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putSerializableOmitNull(openStatus, "openStatus")
        jsonObject.putIntOmitNull(openPosition, "openPosition")
        return jsonObject
    }

    companion object : JSONInstantiator<WindowStatus> {

        // The open status may be stored either as its raw int value or as a serialized enum object.
        private fun parseOpenStatus(value: Any): OpenStatus {
            // The lookups give null when no OpenStatus matches the value. The elvis operator turns
            // that null into the same JSONException thrown for an unexpected type, so this
            // function never returns null.
            return when (value) {
                is Int -> OpenStatus::class.findEnumByIntValue(value)
                is JSONObject -> (decodeIntEnum(OpenStatus::class, value) as OpenStatus)
                else -> throw JSONException("openStatus invalid")
            } ?: throw JSONException("openStatus invalid")
        }

        /**
         * Both fields are optional. An openStatus that is present but cannot be parsed reaches
         * parseOpenStatus, which throws.
         */
        override fun fromJson(jsonObject: JSONObject): WindowStatus {
            return WindowStatus(
                openStatus = jsonObject.optInstance("openStatus") { parseOpenStatus(it) },
                openPosition = jsonObject.optIntOrNull("openPosition")
            )
        }

        fun fromFields(
            statusField: Field?,
            positionField: Field?
        ): WindowStatus? {

            // An integer with no matching OpenStatus leaves status null here, whereas fromJson
            // throws in that case.
            val status = statusField?.asInteger()?.let { value ->
                OpenStatus::class.findEnumByIntValue(value)
            }

            val position = positionField?.asInteger()

            // Null is returned only when both values are missing. A position without a status, or
            // a status without a position, still gives a WindowStatus.
            if (status == null && position == null) return null

            return WindowStatus(
                openStatus = status,
                openPosition = position
            )
        }
    }
}
