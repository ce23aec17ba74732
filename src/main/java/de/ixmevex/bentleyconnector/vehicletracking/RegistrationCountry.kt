/*
 * Describes a country that can be chosen for registration and the contact languages it supports,
 * decoded from JSON where the country code arrives under the key code. Equality and hashing cover
 * both fields.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RegistrationCountry(
    @SerialName("code")
    val countryCode: String,
    val socContactLanguages: List<String>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistrationCountry) return false

        if (countryCode != other.countryCode) return false
        // List equality depends on order, so the same languages listed in a different order make
        // two countries unequal.
        if (socContactLanguages != other.socContactLanguages) return false

        return true
    }

    override fun hashCode(): Int {
        var result = countryCode.hashCode()
        result = 31 * result + socContactLanguages.hashCode()
        return result
    }

    override fun toString(): String {
        return "RegistrationCountry(" +
            "countryCode=$countryCode, " +
            "socContactLanguages=$socContactLanguages" +
            ")"
    }
}
