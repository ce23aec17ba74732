/*
 * Holds one phone number with an optional primary flag and maps it to and from JSON. The
 * constructor and fromJson read number and primary identically, and serialize writes them back,
 * leaving primary out when it is null.
 */
package technology.cariad.cat.idk.personalData

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getBooleanPathOrNull
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putBooleanOmitNull
import technology.cariad.cat.utility.extensions.putString
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class PersonalDataPhoneNumber(
    val number: String,
    val primary: Boolean?
) : JSONSerializable {

    /**
     * number is read with the getter that lacks the OrNull suffix, and primary with the OrNull
     * one.
     */
    constructor(jsonObject: JSONObject) : this(
        number = jsonObject.getStringPath("number"),
        primary = jsonObject.getBooleanPathOrNull("primary")
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonalDataPhoneNumber) return false

        if (number != other.number) return false
        if (primary != other.primary) return false

        return true
    }

    override fun hashCode(): Int {
        var result = number.hashCode()
        // A null primary adds 0 and true adds 1231. A number hashing to 7 with primary true gives
        // 7 × 31 + 1231 = 1448.
        result = 31 * result + (primary?.hashCode() ?: 0)
        return result
    }

    override fun serialize(): JSONObject =
        JSONObject()
            .putString(number, "number")
            .putBooleanOmitNull(primary, "primary")

    override fun toString(): String =
        "PersonalDataPhoneNumber(number=$number, primary=$primary)"

    companion object : JSONInstantiator<PersonalDataPhoneNumber> {

        override fun fromJson(jsonObject: JSONObject) =
            PersonalDataPhoneNumber(
                number = jsonObject.getStringPath("number"),
                primary = jsonObject.getBooleanPathOrNull("primary")
            )
    }
}

/**
 * Gets the primary phone number of the personal data.
 *
 * @return [PersonalDataPhoneNumber] if it was found else null.
 */
fun List<PersonalDataPhoneNumber>.findPrimaryPhoneNumber(): PersonalDataPhoneNumber? {
    // primary can be true, false or null, so comparing with true treats null and false alike as
    // not primary. The first match wins, and an empty list gives null.
    return this.firstOrNull { it.primary == true }
}
