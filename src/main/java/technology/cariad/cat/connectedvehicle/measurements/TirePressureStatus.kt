/*
 * Holds one captured tire-pressure reading for all four wheels and converts it to and from a flat
 * wire form. The public TirePressureStatus groups each wheel's actual and required pressure in a
 * Tire, while the internal DTO holds the same eight pressures as flat nullable fields with keys
 * ending in "_bar", plus the capture timestamp. TirePressureStatusSerializer connects the two: it
 * gives SerializerWithDTO the generated DTO serializer and supplies fromDTO and toDTO to regroup
 * or flatten the values. No value is computed or checked along the way, and nulls pass through
 * unchanged in both directions.
 */
package technology.cariad.cat.connectedvehicle.measurements

import java.time.OffsetDateTime

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.SerializerWithDTO
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.PressureMeasurementBarSerializer
import technology.cariad.cat.utility.measurement.PressureMeasurement

/**
 * The with argument sends all serialization through the DTO-backed serializer, so the nested Tire
 * layout never appears on the wire.
 */
@Serializable(with = TirePressureStatus.TirePressureStatusSerializer::class)
data class TirePressureStatus(
    override val carCapturedTimestamp: OffsetDateTime?,
    val frontLeft: Tire,
    val frontRight: Tire,
    val rearLeft: Tire,
    val rearRight: Tire
) : Captured {
    /**
     * Either pressure may be null on its own. A Tire with both pressures null still exists,
     * because every wheel property of TirePressureStatus is non-null.
     */
    data class Tire(
        val actualPressure: PressureMeasurement?,
        val requiredPressure: PressureMeasurement?
    )

    /**
     * The SerialName keys define the wire format. Renaming a Kotlin property here is harmless, but
     * changing a SerialName changes the key that is written and expected.
     */
    @Serializable
    internal data class DTO(
        @Serializable(OffsetDateTimeUTCSerializer::class) val carCapturedTimestamp: OffsetDateTime?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("frontLeftTireActualPressure_bar") val frontLeftTireActualPressure: PressureMeasurement?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("frontLeftTireRequiredPressure_bar") val frontLeftTireRequiredPressure: PressureMeasurement?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("frontRightTireActualPressure_bar") val frontRightTireActualPressure: PressureMeasurement?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("frontRightTireRequiredPressure_bar") val frontRightTireRequiredPressure: PressureMeasurement?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("rearLeftTireActualPressure_bar") val rearLeftTireActualPressure: PressureMeasurement?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("rearLeftTireRequiredPressure_bar") val rearLeftTireRequiredPressure: PressureMeasurement?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("rearRightTireActualPressure_bar") val rearRightTireActualPressure: PressureMeasurement?,
        @Serializable(PressureMeasurementBarSerializer::class) @SerialName("rearRightTireRequiredPressure_bar") val rearRightTireRequiredPressure: PressureMeasurement?
    )

    internal object TirePressureStatusSerializer :
        SerializerWithDTO<TirePressureStatus, TirePressureStatus.DTO>() {
        /**
         * The plugin generates this serializer for DTO, and it performs the actual encoding and
         * decoding of the flat fields.
         */
        override val dtoSerializer: KSerializer<TirePressureStatus.DTO> = TirePressureStatus.DTO.serializer()

        /**
         * Each wheel is built only from its own actual and required pair; for example,
         * frontLeftTireActualPressure and frontLeftTireRequiredPressure become frontLeft. Swapping
         * two arguments would silently move readings from one wheel to another.
         */
        override fun fromDTO(dto: TirePressureStatus.DTO) =
            TirePressureStatus(
                carCapturedTimestamp = dto.carCapturedTimestamp,
                frontLeft = TirePressureStatus.Tire(
                    actualPressure = dto.frontLeftTireActualPressure,
                    requiredPressure = dto.frontLeftTireRequiredPressure
                ),
                frontRight = TirePressureStatus.Tire(
                    actualPressure = dto.frontRightTireActualPressure,
                    requiredPressure = dto.frontRightTireRequiredPressure
                ),
                rearLeft = TirePressureStatus.Tire(
                    actualPressure = dto.rearLeftTireActualPressure,
                    requiredPressure = dto.rearLeftTireRequiredPressure
                ),
                rearRight = TirePressureStatus.Tire(
                    actualPressure = dto.rearRightTireActualPressure,
                    requiredPressure = dto.rearRightTireRequiredPressure
                )
            )

        /**
         * The exact inverse of fromDTO, so calling toDTO and then fromDTO yields a
         * TirePressureStatus equal to the original.
         */
        override fun toDTO(value: TirePressureStatus) =
            TirePressureStatus.DTO(
                carCapturedTimestamp = value.carCapturedTimestamp,
                frontLeftTireActualPressure = value.frontLeft.actualPressure,
                frontLeftTireRequiredPressure = value.frontLeft.requiredPressure,
                frontRightTireActualPressure = value.frontRight.actualPressure,
                frontRightTireRequiredPressure = value.frontRight.requiredPressure,
                rearLeftTireActualPressure = value.rearLeft.actualPressure,
                rearLeftTireRequiredPressure = value.rearLeft.requiredPressure,
                rearRightTireActualPressure = value.rearRight.actualPressure,
                rearRightTireRequiredPressure = value.rearRight.requiredPressure
            )
    }
}
