/*
 * The charging settings section of a vehicle status: the target state of charge and the maximum
 * charge current, with the time the car captured them.
 */
package technology.cariad.cat.connectedvehicle.charging

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class ChargingSettings(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    @SerialName("targetSOC_pct")
    val targetStateOfCharge: Int? = null,
    val maxChargeCurrentAC: String? = null,
) : Captured
