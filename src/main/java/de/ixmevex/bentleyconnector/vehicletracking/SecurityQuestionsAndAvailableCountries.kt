/*
 * Holds the serialized list of security questions and registration countries; the countries are
 * read from the serialized field vtsAvailableCountries.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SecurityQuestionsAndAvailableCountries(
    val securityQuestions: List<SecurityQuestion>,
    @SerialName("vtsAvailableCountries") val availableCountries: List<RegistrationCountry>
)
