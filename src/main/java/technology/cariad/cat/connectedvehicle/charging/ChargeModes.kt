/*
 * The charge mode section of a vehicle status: the preferred charge mode and the modes the vehicle
 * offers, with the time the car captured them.
 */
package technology.cariad.cat.connectedvehicle.charging

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class ChargeModes(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    val preferredChargeMode: String? = null,
    val availableChargeModes: List<String> = emptyList(),
) : Captured
