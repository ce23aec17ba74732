/*
 * Holds one warning as an immutable value with a mandatory id and an optional value and text id.
 * It can be built from JSON or from a Field, and written back to JSON. fromJson and serialize use
 * the same three keys. serialize leaves out null optional values, and fromJson reads those keys
 * with the optional accessor.
 */
package technology.cariad.cat.mbb.status

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Contains information about a warning.
 */
class Warning(
    // The warning ID
    val id: String,

    // The value of the warning
    val value: String?,

    // The ID for a textual representation of the warning
    val textId: String?
) : JSONSerializable {

    companion object : JSONInstantiator<Warning> {
        /**
         * The id is read with the mandatory accessor, while value and textId use the optional one.
         */
        override fun fromJson(jsonObject: JSONObject): Warning {
            return Warning(
                // Mandatory field
                id = jsonObject.getStringPath("id"),

                // Optional field
                value = jsonObject.optStringPath("value"),

                // Optional field
                textId = jsonObject.optStringPath("textId")
            )
        }
        /**
         * A null field yields null. Otherwise the id comes from the field key's value, and the
         * field value is turned into text with toString, with a null value staying null.
         */
        internal fun fromField(warningField: Field?): Warning? {
            return if (warningField != null) {
                Warning(
                    id = warningField.id.value,
                    value = warningField.value?.toString(),
                    textId = warningField.textId
                )
            } else {
                null
            }
        }
    }

    /**
     * Two warnings are equal when id, value and textId all match, with nulls comparing equal to
     * nulls.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Warning) return false

        val otherWarning = other
        if (this.id != otherWarning.id) return false
        if (this.value != otherWarning.value) return false
        if (this.textId != otherWarning.textId) return false
        return true
    }

    override fun hashCode(): Int {
        // Combines the same three fields as equals, counting a null as 0, so equal warnings hash
        // alike.
        var result = id.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (textId?.hashCode() ?: 0)
        return result
    }

    override fun serialize(): JSONObject {
        // The id is always written, while null value or textId are omitted rather than stored as
        // JSON null.
        return JSONObject()
            .putString(this.id, "id")
            .putStringOmitNull(this.value, "value")
            .putStringOmitNull(this.textId, "textId")
    }

    override fun toString(): String {
        // Prints null optional fields as the text "null".
        return "Warning(id=$id, value=$value, textId=$textId)"
    }
}
