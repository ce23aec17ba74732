/*
 * Holds a phone number split into country code and subscriber number. It is serializable and can
 * also be turned into a JSON object by hand for request bodies.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

@Serializable
data class PhoneNumber(
    val countryCode: String,
    val subscriberNumber: String
) {
    /**
     * The keys match the property names.
     */
    fun toJsonObject(): JsonObject =
        buildJsonObject {
            put("countryCode", JsonPrimitive(countryCode))
            put("subscriberNumber", JsonPrimitive(subscriberNumber))
        }
}
