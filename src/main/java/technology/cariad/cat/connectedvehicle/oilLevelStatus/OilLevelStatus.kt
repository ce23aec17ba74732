/*
 * Holds one oil level reading, deserialized from a JSON field named "value", together with the
 * car's capture time. That time is read through a UTC serializer and is null when absent.
 */
package technology.cariad.cat.connectedvehicle.oilLevelStatus

import java.time.OffsetDateTime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class OilLevelStatus(
    @SerialName("value")
    val isOilLevelOK: Boolean?,
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null
) : Captured
