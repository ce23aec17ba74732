/*
 * The lights section of a vehicle status: the state of each of the vehicle's lights, e.g. "left"
 * and "on", with the time the car captured it.
 */
package technology.cariad.cat.connectedvehicle.lights

import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class LightsStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    val lights: List<Light> = emptyList(),
) : Captured {
    @Serializable
    data class Light(val name: String, val status: String)
}
