/*
 * Holds the data a user supplies to register for a vehicle and converts it to and from JSON.
 * Decoding uses the generated serializer, whose SerialName keys are the same keys that
 * toJsonObject writes by hand, so a registration that is sent and one that is returned have the
 * same shape. equals, hashCode and toString give value semantics over all six fields, as a data
 * class would.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
class Registration(
    @SerialName("mbbCountry")
    val mbbCountryCode: String,
    val securityQuestionAnswer: String,
    val securityQuestionCode: String,
    @SerialName("socContactlanguage")
    val socContactLanguage: String,
    @SerialName("userInformation")
    val user: RegistrationUser,
    @SerialName("vehicleInformation")
    val vehicle: RegistrationVehicle,
) {

    /**
     * Built by hand rather than by the serializer so that the user part comes from
     * toJsonWithPhoneNumber and the vehicle part from toJson. Any field added here needs the same
     * key as its SerialName, or decoding will not match.
     */
    fun toJsonObject() = buildJsonObject {
        put("mbbCountry", mbbCountryCode)
        put("securityQuestionAnswer", securityQuestionAnswer)
        put("securityQuestionCode", securityQuestionCode)
        put("socContactlanguage", socContactLanguage)
        put("userInformation", user.toJsonWithPhoneNumber())
        put("vehicleInformation", vehicle.toJson())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Registration) return false

        if (mbbCountryCode != other.mbbCountryCode) return false
        if (securityQuestionAnswer != other.securityQuestionAnswer) return false
        if (securityQuestionCode != other.securityQuestionCode) return false
        if (socContactLanguage != other.socContactLanguage) return false
        if (user != other.user) return false
        if (vehicle != other.vehicle) return false

        return true
    }

    /**
     * Combines the field hashes in declaration order with the usual 31 multiplier, over the same
     * fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = mbbCountryCode.hashCode()
        result = 31 * result + securityQuestionAnswer.hashCode()
        result = 31 * result + securityQuestionCode.hashCode()
        result = 31 * result + socContactLanguage.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + vehicle.hashCode()
        return result
    }

    override fun toString(): String {
        return "Registration(" +
            "mbbCountryCode=$mbbCountryCode, " +
            "securityQuestionAnswer=$securityQuestionAnswer, " +
            "securityQuestionCode=$securityQuestionCode, " +
            "socContactLanguage=$socContactLanguage, " +
            "user=$user, " +
            "vehicle=$vehicle" +
            ")"
    }
}
