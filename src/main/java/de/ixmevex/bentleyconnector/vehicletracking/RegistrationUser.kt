/*
 * Holds a user's registration details as a serializable data class and also builds two JSON
 * request bodies from them by hand. Both builders write the same name, address, email and
 * additional-number fields, and they leave out null values and empty lists. The builders differ
 * only in where the primary phone number comes from and in whether an activation code is sent.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * The serial names map firstName, lastName and countryCode to the keys firstname, lastname and
 * country, and the two builders below write those same keys by hand.
 */
@Serializable
data class RegistrationUser(
    @SerialName("firstname") val firstName: String? = null,
    @SerialName(value = "lastname") val lastName: String? = null,
    val addressLines: List<String> = emptyList(),
    val zipCode: String? = null,
    val city: String? = null,
    val stateCode: String? = null,
    @SerialName(value = "country") val countryCode: String? = null,
    val email: String? = null,
    val phoneNumber: PhoneNumber? = null,
    val phoneNumberAndActivationCode: PhoneNumberAndActivationCode? = null,
    val additionalPhoneNumbers: List<PhoneNumber> = emptyList(),
) {
    /**
     * Takes the primary phone number and the activation code from phoneNumberAndActivationCode and
     * ignores the phoneNumber field, so if that wrapper is null neither key appears.
     */
    fun toJsonWithActivationCode(): JsonObject = buildJsonObject {
        firstName?.let { put("firstname", JsonPrimitive(it)) }
        lastName?.let { put("lastname", JsonPrimitive(it)) }
        // An empty list leaves the key out instead of writing an empty array, so ["Main St"] gives
        // "addressLines":["Main St"] and [] gives no key at all.
        if (addressLines.isNotEmpty()) {
            put("addressLines", buildJsonArray {
                for (line in addressLines) {
                    add(JsonPrimitive(line))
                }
            })
        }
        zipCode?.let { put("zipCode", JsonPrimitive(it)) }
        city?.let { put("city", JsonPrimitive(it)) }
        countryCode?.let { put("country", JsonPrimitive(it)) }
        stateCode?.let { put("stateCode", JsonPrimitive(it)) }
        email?.let { put("email", JsonPrimitive(it)) }
        phoneNumberAndActivationCode?.activationCode?.let {
            put("activationCode", JsonPrimitive(it))
        }
        // The key is written only when both the wrapper and its phoneNumber are non-null.
        phoneNumberAndActivationCode?.phoneNumber?.toJsonObject()?.let {
            put("phoneNumber", it)
        }
        // Each additional number becomes its own nested object, in list order.
        if (additionalPhoneNumbers.isNotEmpty()) {
            put("additionalPhoneNumbers", buildJsonArray {
                for (number in additionalPhoneNumbers) {
                    add(number.toJsonObject())
                }
            })
        }
    }

    /**
     * Uses the phoneNumber field and never sends an activation code, even when
     * phoneNumberAndActivationCode is set.
     */
    fun toJsonWithPhoneNumber(): JsonObject = buildJsonObject {
        firstName?.let { put("firstname", JsonPrimitive(it)) }
        lastName?.let { put("lastname", JsonPrimitive(it)) }
        if (addressLines.isNotEmpty()) {
            put("addressLines", buildJsonArray {
                for (line in addressLines) {
                    add(JsonPrimitive(line))
                }
            })
        }
        zipCode?.let { put("zipCode", JsonPrimitive(it)) }
        city?.let { put("city", JsonPrimitive(it)) }
        countryCode?.let { put("country", JsonPrimitive(it)) }
        stateCode?.let { put("stateCode", JsonPrimitive(it)) }
        email?.let { put("email", JsonPrimitive(it)) }
        phoneNumber?.toJsonObject()?.let {
            put("phoneNumber", it)
        }
        if (additionalPhoneNumbers.isNotEmpty()) {
            put("additionalPhoneNumbers", buildJsonArray {
                for (number in additionalPhoneNumbers) {
                    add(number.toJsonObject())
                }
            })
        }
    }
}
