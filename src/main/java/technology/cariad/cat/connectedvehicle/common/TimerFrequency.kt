/*
 * Models when a timer fires: either once at a date-time (Single) or at a time of day on a set of
 * weekdays (Recurring). Each variant is serialized through a flat DTO that has one nullable field
 * for the UTC form and one for the local form. The variant's Serializer object maps the domain
 * value to that DTO when encoding and rebuilds it when decoding. Equality and hashing are by
 * value, so a decoded timer compares equal to one built directly.
 */
package technology.cariad.cat.connectedvehicle.common

import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.OffsetTime

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable

import technology.cariad.cat.connectedvehicle.common.serializers.LocalDateTimeSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.LocalTimeSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.UTCTimeSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.WeekdaysArraySerializer

/**
 * Sealed, so Single and Recurring are the only direct subclasses and callers can match on them
 * exhaustively with when.
 */
sealed class TimerFrequency {
    @Serializable(with = Single.Serializer::class)
    class Single(
        val targetDateTime: VehicleDateTime
    ) : TimerFrequency() {
        override fun toString(): String {
            return "Single(targetDateTime=$targetDateTime)"
        }

        /**
         * Value equality on targetDateTime alone, kept consistent with hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Single) return false

            if (targetDateTime != other.targetDateTime) return false

            return true
        }

        override fun hashCode(): Int {
            return targetDateTime.hashCode()
        }

        /**
         * toDTO fills the field that matches the VehicleDateTime variant and leaves the other
         * null. A DTO with both fields null cannot be decoded.
         */
        @Serializable
        internal class DTO(
            @Serializable(with = OffsetDateTimeUTCSerializer::class)
            val targetDateTime: OffsetDateTime?,
            @Serializable(with = LocalDateTimeSerializer::class)
            val targetDateTimeLocal: LocalDateTime?,
        ) {
            override fun toString(): String {
                return "DTO(" +
                    "targetDateTime=$targetDateTime, " +
                    "targetDateTimeLocal=$targetDateTimeLocal" +
                    ")"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DTO) return false

                if (targetDateTime != other.targetDateTime) return false
                if (targetDateTimeLocal != other.targetDateTimeLocal) return false

                return true
            }

            override fun hashCode(): Int {
                // Uses the usual 31-multiplier combination, with null fields contributing 0,
                // matching the field-by-field equals.
                var result = targetDateTime?.hashCode() ?: 0
                result = 31 * result + (targetDateTimeLocal?.hashCode() ?: 0)
                return result
            }
        }

        internal object Serializer : SerializerWithDTO<Single, DTO>() {
            /**
             * A UTC value lands in targetDateTime and a Local one in targetDateTimeLocal, because
             * the failed as? cast yields null for the other slot.
             */
            override fun toDTO(value: Single): DTO {
                return DTO(
                    (value.targetDateTime as? VehicleDateTime.UTC)?.dateTime,
                    (value.targetDateTime as? VehicleDateTime.Local)?.dateTime
                )
            }

            /**
             * Example: a DTO with both targetDateTimeLocal and targetDateTime set decodes to a
             * Local VehicleDateTime, and the UTC value is discarded.
             */
            override fun fromDTO(dto: DTO): Single {
                // The local date-time takes precedence over the UTC one
                val dateTime = dto.targetDateTimeLocal?.toLocalVehicleDateTime()
                    ?: dto.targetDateTime?.toUtcVehicleDateTime()
                    ?: throw SerializationException("Neither local nor UTC time found")

                return Single(targetDateTime = dateTime)
            }

            /**
             * Generated kotlinx serializer for DTO, supplied to SerializerWithDTO.
             */
            override val dtoSerializer: KSerializer<DTO> = DTO.serializer()
        }
    }

    @Serializable(with = Recurring.Serializer::class)
    class Recurring(
        val targetTime: VehicleTime,
        val repetitionDays: Set<String>
    ) : TimerFrequency() {
        override fun toString(): String {
            return "Recurring(targetTime=$targetTime, repetitionDays=$repetitionDays)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Recurring) return false

            if (targetTime != other.targetTime) return false
            // repetitionDays is compared as a set, so the order of the days does not affect
            // equality or the hash.
            if (repetitionDays != other.repetitionDays) return false

            return true
        }

        override fun hashCode(): Int {
            var result = targetTime.hashCode()
            result = 31 * result + repetitionDays.hashCode()
            return result
        }

        /**
         * repetitionDays defaults to an empty set, so input without that field decodes to a timer
         * with no repetition days rather than failing.
         */
        @Serializable
        internal class DTO(
            @Serializable(with = UTCTimeSerializer::class)
            val targetTime: OffsetTime?,
            @Serializable(with = LocalTimeSerializer::class)
            val targetTimeLocal: LocalTime?,
            @Serializable(with = WeekdaysArraySerializer::class)
            val repetitionDays: Set<String> = setOf(),
        ) {
            override fun toString(): String {
                return "DTO(targetTime=$targetTime, targetTimeLocal=$targetTimeLocal, repetitionDays=$repetitionDays)"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DTO) return false

                if (targetTime != other.targetTime) return false
                if (targetTimeLocal != other.targetTimeLocal) return false
                if (repetitionDays != other.repetitionDays) return false

                return true
            }

            override fun hashCode(): Int {
                var result = targetTime?.hashCode() ?: 0
                result = 31 * result + (targetTimeLocal?.hashCode() ?: 0)
                result = 31 * result + repetitionDays.hashCode()
                return result
            }
        }

        internal object Serializer : SerializerWithDTO<Recurring, DTO>() {
            /**
             * Uses the same split as Single: the VehicleTime variant decides which time field is
             * filled, and repetitionDays passes through unchanged.
             */
            override fun toDTO(value: Recurring): DTO {
                return DTO(
                    (value.targetTime as? VehicleTime.UTC)?.time,
                    (value.targetTime as? VehicleTime.Local)?.time,
                    value.repetitionDays
                )
            }

            /**
             * Local time wins when both are present. With neither present, decoding fails with a
             * SerializationException instead of building a timer without a time.
             */
            override fun fromDTO(dto: DTO): Recurring {
                // The local time takes precedence over the UTC one
                val time = dto.targetTimeLocal?.toLocalVehicleTime()
                    ?: dto.targetTime?.toUtcVehicleTime()
                    ?: throw SerializationException("Neither local nor UTC time found")

                return Recurring(targetTime = time, repetitionDays = dto.repetitionDays)
            }

            override val dtoSerializer: KSerializer<DTO> = DTO.serializer()
        }
    }
}
