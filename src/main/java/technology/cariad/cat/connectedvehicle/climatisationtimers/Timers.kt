/*
 * Holds a vehicle's climatisation timer state for kotlinx serialization: the car's clock time, an
 * optional list of timers and the capture timestamp required by Captured. Each timer has a single
 * frequency, but on the wire that frequency is split into two nullable DTO fields. The nested
 * Serializer converts between the two shapes by giving SerializerWithDTO the DTO serializer and
 * the two mapping functions.
 */
package technology.cariad.cat.connectedvehicle.climatisationtimers

import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.SerializerWithDTO
import technology.cariad.cat.connectedvehicle.common.TimerFrequency
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * carCapturedTimestamp defaults to null, so input may leave it out.
 */
@Serializable
public data class Timers(
    @Serializable(OffsetDateTimeUTCSerializer::class)
    val timeInCar: OffsetDateTime?,
    val timers: List<ClimatisationTimer>?,
    @Serializable(OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null
) : Captured {
    @Serializable(ClimatisationTimer.Serializer::class)
    public data class ClimatisationTimer(
        val id: Long,
        val enabled: Boolean,
        val frequency: TimerFrequency
    ) {
        @Serializable
        public data class DTO(
            val id: Long,
            val enabled: Boolean,
            val singleTimer: TimerFrequency.Single?,
            val recurringTimer: TimerFrequency.Recurring?
        )

        /**
         * Maps the timer's frequency onto either the single or the recurring field of the DTO and back.
         */
        public object Serializer : SerializerWithDTO<ClimatisationTimer, DTO>() {
            override val dtoSerializer: KSerializer<DTO> = DTO.serializer()

            /**
             * Each safe cast gives null unless the frequency has that subtype, so a Single
             * frequency fills only singleTimer.
             */
            override fun toDTO(value: ClimatisationTimer): DTO =
                DTO(
                    id = value.id,
                    enabled = value.enabled,
                    recurringTimer = value.frequency as? TimerFrequency.Recurring,
                    singleTimer = value.frequency as? TimerFrequency.Single
                )

            /**
             * If both fields are present, singleTimer wins. If neither is present, decoding fails
             * with SerializationException instead of building a timer with no frequency.
             */
            override fun fromDTO(dto: DTO): ClimatisationTimer =
                ClimatisationTimer(
                    id = dto.id,
                    enabled = dto.enabled,
                    frequency = dto.singleTimer ?: dto.recurringTimer
                    ?: throw SerializationException("Neither singleTimer nor recurringTimer defined")
                )
        }
    }
}
