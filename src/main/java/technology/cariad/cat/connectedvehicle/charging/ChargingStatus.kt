/*
 * The charging status section of a vehicle status: the charging state, the charge power and the
 * minutes left to complete charging, with the time the car captured it.
 */
package technology.cariad.cat.connectedvehicle.charging

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class ChargingStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    val chargingState: String? = null,
    @SerialName("chargePower_kW")
    val chargePowerKilowatt: Double? = null,
    @SerialName("remainingChargingTimeToComplete_min")
    val remainingChargingTimeMinutes: Int? = null,
) : Captured
