/*
 * Holds the agreement type, language and VIN of an acceptance and turns them into a flat JSON
 * object whose keys match the property names.
 */
package de.ixmevex.bentleyconnector.vehicletracking

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
data class AcceptanceData(
    val agreementType: String,
    val language: String,
    val vin: String
) {

    fun toJsonObject(): JsonObject = buildJsonObject {
        put("agreementType", agreementType)
        put("language", language)
        put("vin", vin)
    }
}
