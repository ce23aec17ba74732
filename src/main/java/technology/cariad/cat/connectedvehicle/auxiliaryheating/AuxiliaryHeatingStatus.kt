/*
 * The auxiliary heating section of a vehicle status: whether the auxiliary heater runs and for how
 * many more minutes, with the time the car captured it.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheating

import java.time.OffsetDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class AuxiliaryHeatingStatus(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    @SerialName("climatisationState")
    val climatisationState: String? = null,
    @SerialName("remainingClimatisationTime_min")
    val remainingClimatisationTimeMinutes: Int? = null,
) : Captured
