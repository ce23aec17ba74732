/*
 * Maps a preferred charging window to and from JSON through a flat DTO. In the DTO each endpoint
 * is either a UTC time under startTime/endTime or a local time under startTimeLocal/endTimeLocal.
 * Serialization splits each VehicleTime by its subtype into one of the two nullable fields.
 * Deserialization rebuilds each VehicleTime from whichever of the two fields is set.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.LocalTime
import java.time.OffsetTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import technology.cariad.cat.connectedvehicle.common.serializers.LocalTimeSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.UTCTimeSerializer

@Serializable(with = PreferredChargingTime.Serializer::class)
data class PreferredChargingTime(
    val id: Long,
    val enabled: Boolean,
    val startTime: VehicleTime,
    val endTime: VehicleTime
) {

    internal object Serializer : SerializerWithDTO<PreferredChargingTime, DTO>() {

        override val dtoSerializer: KSerializer<DTO> = DTO.serializer()

        /**
         * The subtype picks which field of each pair is filled and the other stays null; for
         * example, a Local start gives startTimeUtc = null and a set startTimeLocal.
         */
        override fun toDTO(value: PreferredChargingTime) = DTO(
            id = value.id,
            enabled = value.enabled,
            startTimeUtc = (value.startTime as? VehicleTime.UTC)?.time,
            startTimeLocal = (value.startTime as? VehicleTime.Local)?.time,
            endTimeUtc = (value.endTime as? VehicleTime.UTC)?.time,
            endTimeLocal = (value.endTime as? VehicleTime.Local)?.time
        )

        /**
         * The UTC field is checked first, so if a payload has both startTime and startTimeLocal,
         * the UTC value is used. If neither is present, a SerializationException is thrown.
         */
        override fun fromDTO(dto: DTO) = PreferredChargingTime(
            id = dto.id,
            enabled = dto.enabled,
            startTime = dto.startTimeUtc?.toUtcVehicleTime()
                ?: dto.startTimeLocal?.toLocalVehicleTime()
                ?: throw SerializationException("Expected one and only one of [startTime] or [startTimeLocal]"),
            endTime = dto.endTimeUtc?.toUtcVehicleTime()
                ?: dto.endTimeLocal?.toLocalVehicleTime()
                ?: throw SerializationException("Expected one and only one of [endTime] or [endTimeLocal]")
        )
    }

    @Serializable
    internal data class DTO(
        val id: Long,
        val enabled: Boolean,
        @Serializable(with = UTCTimeSerializer::class)
        @SerialName("startTime")
        val startTimeUtc: OffsetTime?,
        @Serializable(with = LocalTimeSerializer::class)
        val startTimeLocal: LocalTime?,
        @Serializable(with = UTCTimeSerializer::class)
        @SerialName("endTime")
        val endTimeUtc: OffsetTime?,
        @Serializable(with = LocalTimeSerializer::class)
        val endTimeLocal: LocalTime?
    )
}
