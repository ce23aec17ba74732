/*
 * The plug section of a vehicle status: whether the charging plug is connected and locked and
 * whether external power is available, with the time the car captured it.
 */
package technology.cariad.cat.connectedvehicle.charging

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class PlugStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    val plugConnectionState: String? = null,
    val plugLockState: String? = null,
    val externalPower: String? = null,
) : Captured
