/*
 * The climatisation settings of a vehicle: the target temperature in both units, the unit shown in
 * the car and whether climatising may run without external power, with the time the car captured
 * them. The same shape is read from a vehicle status and from the body of a pending start or
 * settings request, through SelectiveStatusSerializer and ActionSerializer.
 */
package technology.cariad.cat.connectedvehicle.climatisation

import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class ClimatisationSettings(
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null,
    @SerialName("targetTemperature_C")
    val targetTemperatureCelsius: Double? = null,
    @SerialName("targetTemperature_F")
    val targetTemperatureFahrenheit: Double? = null,
    val unitInCar: String? = null,
    val climatisationWithoutExternalPower: Boolean? = null,
) : Captured {

    object SelectiveStatusSerializer : KSerializer<ClimatisationSettings> by serializer()

    object ActionSerializer : KSerializer<ClimatisationSettings> by serializer()
}
