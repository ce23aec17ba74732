/*
 * The postal address of a saved location, each part absent when unknown. The service and the
 * program's own serialized form both use the property names as keys.
 */
package technology.cariad.cat.hereconnector

import org.json.JSONObject
import technology.cariad.cat.utility.extensions.optStringPath
import technology.cariad.cat.utility.extensions.putStringOmitNull
import technology.cariad.cat.utility.json.JSONInstantiator
import technology.cariad.cat.utility.json.JSONSerializable

/**
 * Every part defaults to null, so callers can name only the parts they know. As a data class, two
 * addresses are equal only when all twelve parts are equal.
 */
data class Address(
    val title: String? = null,
    val label: String? = null,
    val countryCode: String? = null,
    val countryName: String? = null,
    val stateCode: String? = null,
    val state: String? = null,
    val county: String? = null,
    val city: String? = null,
    val district: String? = null,
    val street: String? = null,
    val postalCode: String? = null,
    val houseNumber: String? = null,
) : JSONSerializable {

    /**
     * Reads each part from the key that toJsonObject writes it under, so the service's reply and
     * the program's own stored form go through the same code.
     */
    internal constructor(jsonObject: JSONObject) : this(
        title = jsonObject.optStringPath("title"),
        label = jsonObject.optStringPath("label"),
        countryCode = jsonObject.optStringPath("countryCode"),
        countryName = jsonObject.optStringPath("countryName"),
        stateCode = jsonObject.optStringPath("stateCode"),
        state = jsonObject.optStringPath("state"),
        county = jsonObject.optStringPath("county"),
        city = jsonObject.optStringPath("city"),
        district = jsonObject.optStringPath("district"),
        street = jsonObject.optStringPath("street"),
        postalCode = jsonObject.optStringPath("postalCode"),
        houseNumber = jsonObject.optStringPath("houseNumber"),
    )

    /**
     * Writes the parts under the keys the constructor reads. A part added to the class needs a
     * line here and one there, or it is lost on a round trip.
     */
    internal fun toJsonObject(): JSONObject = JSONObject()
        .putStringOmitNull(title, "title")
        .putStringOmitNull(label, "label")
        .putStringOmitNull(countryCode, "countryCode")
        .putStringOmitNull(countryName, "countryName")
        .putStringOmitNull(stateCode, "stateCode")
        .putStringOmitNull(state, "state")
        .putStringOmitNull(county, "county")
        .putStringOmitNull(city, "city")
        .putStringOmitNull(district, "district")
        .putStringOmitNull(street, "street")
        .putStringOmitNull(postalCode, "postalCode")
        .putStringOmitNull(houseNumber, "houseNumber")

    /**
     * Delegates to toJsonObject, so the serialized form and the internal form have the same shape.
     */
    override fun serialize(): JSONObject = toJsonObject()

    companion object : JSONInstantiator<Address> {
        // Builds through the internal constructor, so generic decoders that take a
        // JSONInstantiator can make an Address from a stored object.
        override fun fromJson(jsonObject: JSONObject): Address = Address(jsonObject)
    }
}
