/*
 * Holds one postal address from the personal data and converts it to and from JSON. The JSONObject
 * constructor and the companion's fromJson read the same keys in the same way. The primary flag
 * marks the address that findPrimaryAddress returns, and equality, hashing and serialization cover
 * all six fields.
 */
package technology.cariad.cat.idk.personalData

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.getBooleanPath
import technology.cariad.cat.utility.extensions.getStringPathOrNull
import technology.cariad.cat.utility.extensions.getStringPath
import technology.cariad.cat.utility.extensions.putBoolean
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

class PersonalDataAddress(
    val country: String?,
    val primary: Boolean,
    val houseNumber: String?,
    val street: String?,
    val city: String?,
    val zipCode: String?
) : JSONSerializable {

    /**
     * primary is read with a getter that lacks the OrNull suffix, while the
     * strings use the OrNull variants. The house number is stored under the lowercase key
     * housenumber.
     */
    constructor(jsonObject: JSONObject) : this(
        country = jsonObject.getStringPathOrNull("country"),
        primary = jsonObject.getBooleanPath("primary"),
        houseNumber = jsonObject.getStringPathOrNull("housenumber"),
        street = jsonObject.getStringPathOrNull("street"),
        city = jsonObject.getStringPathOrNull("city"),
        zipCode = jsonObject.getStringPathOrNull("zipCode")
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonalDataAddress) return false

        if (country != other.country) return false
        if (primary != other.primary) return false
        if (houseNumber != other.houseNumber) return false
        if (street != other.street) return false
        if (city != other.city) return false
        if (zipCode != other.zipCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = country?.hashCode() ?: 0
        // primary is non-null and adds Boolean's hash directly, 1231 for true and 1237 for false.
        // Two addresses that differ only in primary therefore hash differently.
        result = 31 * result + primary.hashCode()
        result = 31 * result + (houseNumber?.hashCode() ?: 0)
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (zipCode?.hashCode() ?: 0)
        return result
    }

    /**
     * primary is always written, and the strings only when non-null. The key housenumber mirrors
     * what both readers expect, so a serialized address reads back the same.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .putStringOmitNull(country, "country")
            .putBoolean(primary, "primary")
            .putStringOmitNull(houseNumber, "housenumber")
            .putStringOmitNull(street, "street")
            .putStringOmitNull(city, "city")
            .putStringOmitNull(zipCode, "zipCode")

    override fun toString(): String =
        "PersonalDataAddress(country=$country, primary=$primary, houseNumber=$houseNumber, " +
                "street=$street, city=$city, zipCode=$zipCode)"

    companion object : JSONInstantiator<PersonalDataAddress> {

        override fun fromJson(jsonObject: JSONObject) =
            PersonalDataAddress(
                country = jsonObject.getStringPathOrNull("country"),
                primary = jsonObject.getBooleanPath("primary"),
                houseNumber = jsonObject.getStringPathOrNull("housenumber"),
                street = jsonObject.getStringPathOrNull("street"),
                city = jsonObject.getStringPathOrNull("city"),
                zipCode = jsonObject.getStringPathOrNull("zipCode")
            )
    }
}

/**
 * Gets the primary address of the personal data.
 *
 * @return [PersonalDataAddress] if it was found else null.
 */
fun List<PersonalDataAddress>.findPrimaryAddress(): PersonalDataAddress? {
    // Returns the first address flagged primary, so when several are flagged the earlier one in
    // the list wins. An empty list, or one with no primary address, yields null.
    return this.firstOrNull { it.primary }
}
