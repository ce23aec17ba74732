/*
 * Holds one dealer decoded from JSON; each SerialName maps a backend key, such as displayName or
 * postalCode, onto a differently named property.
 */
package de.ixmevex.bentleyconnector.dealers

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Id and address fields must be non-null strings, while contact data, partnerNumber and
 * geocoordinate accept null.
 */
@Serializable
data class Dealer(
    @SerialName("id") val id: String,
    @SerialName("displayName") val name: String,
    @SerialName("street") val street: String,
    @SerialName("postalCode") val zipCode: String,
    @SerialName("city") val city: String,
    @SerialName("country") val country: String,
    @SerialName("email") val email: String?,
    @SerialName("telephone") val phone: String?,
    @SerialName("homePage") val website: String?,
    @SerialName("partnerNumber") val partnerId: String?,
    @SerialName("geocoordinate") val coordinate: Coordinate?,
)
