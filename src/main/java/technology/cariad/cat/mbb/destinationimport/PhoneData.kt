/*
 * Holds one phone number and an optional integer type mask, and converts them to and from org.json
 * objects. A null field is left out when writing.
 */
package technology.cariad.cat.mbb.destinationimport

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optIntOrNull
import technology.cariad.cat.utility.extensions.optStringOrNull
import technology.cariad.cat.utility.extensions.putIntOmitNull
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class PhoneData(
    val phoneNumber: String?,
    val phoneTypeMask: Int?
) : JSONSerializable {

    // Parses the mask from "phoneType"; the companion instantiator reads "phoneTypeMask".
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optStringOrNull(keyPhoneNumber),
        jsonObject.optIntOrNull("phoneType")
    )

    /**
     * Two entries are equal when both the number and the mask match, with null matching only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhoneData) return false

        if (phoneNumber != other.phoneNumber) return false
        if (phoneTypeMask != other.phoneTypeMask) return false

        return true
    }

    /**
     * Example: a null number and a mask of 3 give 31 * 0 + 3 = 3.
     */
    override fun hashCode(): Int {
        var result = phoneNumber?.hashCode() ?: 0
        result = 31 * result + (phoneTypeMask?.hashCode() ?: 0)
        return result
    }

    /**
     * Writes the mask under "phoneTypeMask", which is the key the companion fromJson reads, so
     * serialize and fromJson round-trip.
     */
    override fun serialize(): JSONObject =
        JSONObject().putStringOmitNull(phoneNumber, keyPhoneNumber)
            .putIntOmitNull(phoneTypeMask, keyPhoneTypeMask)

    override fun toString() = "PhoneData(" +
        "phoneNumber=$phoneNumber, " +
        "phoneTypeMask=$phoneTypeMask)"

    /**
     * Lets callers pass PhoneData itself as an instantiator, as POIContact.fromJson does.
     */
    companion object : JSONInstantiator<PhoneData> {
        const val keyPhoneNumber = "phoneNumber"
        const val keyPhoneTypeMask = "phoneTypeMask"

        override fun fromJson(jsonObject: JSONObject) = PhoneData(
            jsonObject.optStringOrNull(keyPhoneNumber),
            jsonObject.optIntOrNull(keyPhoneTypeMask)
        )
    }
}
