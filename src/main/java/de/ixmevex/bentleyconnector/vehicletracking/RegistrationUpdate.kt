/*
 * Carries optional vehicle registration fields and converts them to JSON, either by kotlinx
 * serialization or by hand in toJsonObject.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
public data class RegistrationUpdate(
    @SerialName("mbbCountry")
    val mbbCountryCode: String? = null,
    val securityQuestionAnswer: String? = null,
    val securityQuestionCode: String? = null,
    val socContactLanguage: String? = null,
    @SerialName("userInformation")
    val user: RegistrationUser? = null,
    @SerialName("vehicleInformation")
    val vehicle: RegistrationVehicle? = null
) {
    /**
     * Null strings are still written, as JSON null, since put with a null String stores JsonNull;
     * userInformation and vehicleInformation are omitted when null.
     */
    public fun toJsonObject(): JsonObject {
        return buildJsonObject {
            put("mbbCountry", mbbCountryCode)
            put("securityQuestionAnswer", securityQuestionAnswer)
            put("securityQuestionCode", securityQuestionCode)
            put("socContactlanguage", socContactLanguage)
            val userJson = user?.toJsonWithActivationCode()
            userJson?.let { put("userInformation", it) }
            val vehicleJson = vehicle?.toJson()
            vehicleJson?.let { put("vehicleInformation", it) }
        }
    }
}
