/*
 * Decodes a session's id, timeout and optional coordinates from JSON fields.
 */
package technology.cariad.cat.audials.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Session(
    @SerialName("session_id") val sessionId: String,
    @SerialName("timeout") val timeoutInSeconds: Long,
    @SerialName("location") val location: Location? = null,
) {

    @Serializable
    data class Location(val latitude: Double, val longitude: Double)
}
