/*
 * Models when a charging timer fires: either on a set of weekdays or on one weekday, always with a
 * target time that is either a UTC offset time or a local time. Each variant keeps a domain class
 * for callers and an internal DTO for the wire. Its Serializer object maps between them in toDTO
 * and fromDTO, and hands its base class the DTO's generated serializer. In the DTOs the single
 * target time is split into two nullable fields, startTime for UTC and startTimeLocal for local,
 * and is rebuilt from whichever one is present.
 */
package technology.cariad.cat.connectedvehicle.chargingprofiles

import java.time.DayOfWeek
import java.time.LocalTime
import java.time.OffsetTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.common.SerializerWithDTO
import technology.cariad.cat.connectedvehicle.common.VehicleTime
import technology.cariad.cat.connectedvehicle.common.toLocalVehicleTime
import technology.cariad.cat.connectedvehicle.common.toUtcVehicleTime
import technology.cariad.cat.connectedvehicle.common.serializers.DayOfWeekSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.LocalTimeSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.UTCTimeSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.WeekdaysBooleanSerializer

/**
 * Closed set of timer schedules, so a `when` over it can cover Recurring and Single without an
 * else branch.
 */
sealed class TimerFrequency {

    /**
     * Timer that repeats on every day in repetitionDays at targetTime; the annotation routes
     * kotlinx.serialization through the DTO-based Serializer below instead of a generated one.
     */
    @Serializable(with = Recurring.Serializer::class)
    class Recurring(
        val targetTime: VehicleTime,
        val repetitionDays: Set<DayOfWeek>
    ) : TimerFrequency() {

        /**
         * Value equality over both fields; Set equality ignores order, so {MONDAY, FRIDAY} equals
         * {FRIDAY, MONDAY}.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Recurring) return false

            if (targetTime != other.targetTime) return false
            if (repetitionDays != other.repetitionDays) return false

            return true
        }

        /**
         * Combines the same two fields that equals compares, so equal instances hash alike in sets
         * and maps.
         */
        override fun hashCode(): Int {
            var result = targetTime.hashCode()
            result = 31 * result + repetitionDays.hashCode()
            return result
        }

        override fun toString(): String {
            return "Recurring(targetTime=$targetTime, repetitionDays=$repetitionDays)"
        }

        /**
         * Wire shape of Recurring: the weekdays go through WeekdaysBooleanSerializer, and at most
         * one of the two time fields is filled by toDTO.
         */
        @Serializable
        internal class DTO(
            @Serializable(with = WeekdaysBooleanSerializer::class)
            val recurringOn: Set<DayOfWeek>,
            @Serializable(with = UTCTimeSerializer::class)
            val startTime: OffsetTime?,
            @Serializable(with = LocalTimeSerializer::class)
            val startTimeLocal: LocalTime?
        ) {
            /**
             * Compares all three fields, including both nullable times, so two DTOs are equal only
             * when they carry the same kind of time.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DTO) return false

                if (recurringOn != other.recurringOn) return false
                if (startTime != other.startTime) return false
                if (startTimeLocal != other.startTimeLocal) return false

                return true
            }

            /**
             * Null times contribute 0, matching equals, which treats two nulls as equal.
             */
            override fun hashCode(): Int {
                var result = recurringOn.hashCode()
                result = 31 * result + (startTime?.hashCode() ?: 0)
                result = 31 * result + (startTimeLocal?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "DTO(recurringOn=$recurringOn, startTime=$startTime, startTimeLocal=$startTimeLocal)"
            }
        }

        internal object Serializer : SerializerWithDTO<Recurring, DTO>() {
            override val dtoSerializer: KSerializer<DTO> = DTO.serializer()

            /**
             * Each safe cast yields null unless targetTime is that subtype, so a UTC time fills
             * startTime and leaves startTimeLocal null, and a local time does the reverse.
             */
            override fun toDTO(value: Recurring): Recurring.DTO {
                return DTO(
                    recurringOn = value.repetitionDays,
                    startTime = (value.targetTime as? VehicleTime.UTC)?.time,
                    startTimeLocal = (value.targetTime as? VehicleTime.Local)?.time
                )
            }

            /**
             * The Elvis chain prefers startTime: if both fields are present, the UTC time wins and
             * the local one is dropped. If neither is present, decoding fails with a
             * SerializationException instead of building a timer without a time.
             */
            override fun fromDTO(dto: DTO): Recurring {
                return Recurring(
                    repetitionDays = dto.recurringOn,
                    targetTime = dto.startTime?.toUtcVehicleTime()
                        ?: dto.startTimeLocal?.toLocalVehicleTime()
                        ?: throw SerializationException("Neither startTime nor startTimeUTC found")
                )
            }
        }
    }

    /**
     * Timer that fires on the single weekday occurringOn at targetTime, serialized through its own
     * DTO-based Serializer.
     */
    @Serializable(with = Single.Serializer::class)
    class Single(
        val occurringOn: DayOfWeek,
        val targetTime: VehicleTime
    ) : TimerFrequency() {

        /**
         * Equal only when both the weekday and the target time match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Single) return false

            if (occurringOn != other.occurringOn) return false
            if (targetTime != other.targetTime) return false

            return true
        }

        /**
         * Hashes the same fields that equals compares, in the same order.
         */
        override fun hashCode(): Int {
            var result = occurringOn.hashCode()
            result = 31 * result + targetTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "Single(occurringOn=$occurringOn, targetTime=$targetTime)"
        }


        /**
         * Wire shape of Single: one weekday through DayOfWeekSerializer, plus the same pair of
         * nullable UTC and local time fields as the recurring DTO.
         */
        @Serializable
        internal class DTO(
            @Serializable(with = DayOfWeekSerializer::class)
            val occurringOn: DayOfWeek,
            @Serializable(with = UTCTimeSerializer::class)
            val startTime: OffsetTime?,
            @Serializable(with = LocalTimeSerializer::class)
            val startTimeLocal: LocalTime?
        ) {
            /**
             * All three fields must match, so a UTC-timed DTO never equals a local-timed one.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DTO) return false

                if (occurringOn != other.occurringOn) return false
                if (startTime != other.startTime) return false
                if (startTimeLocal != other.startTimeLocal) return false

                return true
            }

            override fun hashCode(): Int {
                var result = occurringOn.hashCode()
                result = 31 * result + (startTime?.hashCode() ?: 0)
                result = 31 * result + (startTimeLocal?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "DTO(occurringOn=$occurringOn, startTime=$startTime, startTimeLocal=$startTimeLocal)"
            }
        }

        internal object Serializer : SerializerWithDTO<Single, DTO>() {
            override val dtoSerializer: KSerializer<DTO> = DTO.serializer()

            /**
             * Mirrors the recurring mapping: only the field matching targetTime's subtype is set.
             */
            override fun toDTO(value: Single): Single.DTO {
                return DTO(
                    occurringOn = value.occurringOn,
                    startTime = (value.targetTime as? VehicleTime.UTC)?.time,
                    startTimeLocal = (value.targetTime as? VehicleTime.Local)?.time
                )
            }

            /**
             * startTime takes precedence over startTimeLocal, and a DTO with neither time throws a
             * SerializationException.
             */
            override fun fromDTO(dto: DTO): Single {
                return Single(
                    occurringOn = dto.occurringOn,
                    targetTime = dto.startTime?.toUtcVehicleTime()
                        ?: dto.startTimeLocal?.toLocalVehicleTime()
                        ?: throw SerializationException("Neither startTime nor startTimeUTC found")
                )
            }
        }
    }
}
