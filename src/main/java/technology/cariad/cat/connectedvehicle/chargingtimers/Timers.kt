/*
 * Models a vehicle's EV charging timers for kotlinx.serialization: Timers holds a list of
 * ChargingTimer plus the capture time read from the "carCapturedTimestamp" field. ChargingTimer is
 * not encoded field by field. Its custom Serializer maps it to a DTO whose wire shape splits the
 * single frequency into two nullable fields, recurringTimer and singleTimer, and merges them back
 * on decoding. Timer lists default to empty when the field is absent and are read through
 * EmptyListForNullSerializer. Every class hand-writes equals, hashCode and toString over all its
 * fields, so instances compare by value.
 */
package technology.cariad.cat.connectedvehicle.chargingtimers

import java.time.OffsetDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.PreferredChargingTime
import technology.cariad.cat.connectedvehicle.common.SerializerWithDTO
import technology.cariad.cat.connectedvehicle.common.TimerFrequency
import technology.cariad.cat.connectedvehicle.common.serializers.EmptyListForNullSerializer
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

/**
 * Represents EV charging timers.
 *
 * @property timers EV charging timers.
 * @property capturedAt The date and time this data was retrieved from the car.
 */
@Serializable
public class Timers(
    @Serializable(with = EmptyListForNullSerializer::class)
    public val timers: List<ChargingTimer> = emptyList(),

    @SerialName("carCapturedTimestamp")
    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val capturedAt: OffsetDateTime? = null,
) : Captured {
    /**
     * A charging timer.
     *
     * @property id The ID of the timer.
     * @property enabled The on/off state of the timer.
     * @property climatisation The climatization state.
     * @property profileID The charging profile ID.
     * @property frequency The frequency that this timer happens.
     * @property preferredChargingTimes A list of preferred charging times.
     */
    @Serializable(with = ChargingTimer.Serializer::class)
    public class ChargingTimer(
        public val id: Long,
        public val enabled: Boolean,
        public val climatisation: Boolean,
        public val profileID: Long?,
        public val frequency: TimerFrequency,
        public val preferredChargingTimes: List<PreferredChargingTime>,
    ) {
        /**
         * Two timers are equal only when all six fields match; the preferredChargingTimes lists
         * must hold equal elements in the same order.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChargingTimer) return false

            if (id != other.id) return false
            if (enabled != other.enabled) return false
            if (climatisation != other.climatisation) return false
            if (profileID != other.profileID) return false
            if (frequency != other.frequency) return false
            if (preferredChargingTimes != other.preferredChargingTimes) return false

            return true
        }

        /**
         * Mixes field hashes with the multiply-by-31 scheme in the same field order as equals, so
         * equal timers always hash alike; a null profileID contributes 0.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + enabled.hashCode()
            result = 31 * result + climatisation.hashCode()
            result = 31 * result + (profileID?.hashCode() ?: 0)
            result = 31 * result + frequency.hashCode()
            result = 31 * result + preferredChargingTimes.hashCode()
            return result
        }

        override fun toString(): String {
            return "ChargingTimer(id=$id, enabled=$enabled, climatisation=$climatisation, profileID=$profileID, frequency=$frequency, preferredChargingTimes=$preferredChargingTimes)"
        }

        /**
         * Wire form of ChargingTimer, in which the frequency travels as recurringTimer or
         * singleTimer. If preferredChargingTimes is missing from the payload, it becomes an empty
         * list.
         */
        @Serializable
        internal class DTO(
            internal val id: Long,
            internal val enabled: Boolean,
            internal val climatisation: Boolean,
            internal val profileID: Long?,
            internal val recurringTimer: TimerFrequency.Recurring?,
            internal val singleTimer: TimerFrequency.Single?,
            @Serializable(with = EmptyListForNullSerializer::class)
            internal val preferredChargingTimes: List<PreferredChargingTime> = emptyList(),
        ) {
            /**
             * Same field-by-field equality as ChargingTimer, except that the two frequency fields
             * are compared separately.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is DTO) return false

                if (id != other.id) return false
                if (enabled != other.enabled) return false
                if (climatisation != other.climatisation) return false
                if (profileID != other.profileID) return false
                if (recurringTimer != other.recurringTimer) return false
                if (singleTimer != other.singleTimer) return false
                if (preferredChargingTimes != other.preferredChargingTimes) return false

                return true
            }

            /**
             * A null recurringTimer or singleTimer contributes 0, so a DTO with only one frequency
             * field set still hashes consistently with equals.
             */
            override fun hashCode(): Int {
                var result = id.hashCode()
                result = 31 * result + enabled.hashCode()
                result = 31 * result + climatisation.hashCode()
                result = 31 * result + (profileID?.hashCode() ?: 0)
                result = 31 * result + (recurringTimer?.hashCode() ?: 0)
                result = 31 * result + (singleTimer?.hashCode() ?: 0)
                result = 31 * result + preferredChargingTimes.hashCode()
                return result
            }

            override fun toString(): String {
                return "DTO(id=$id, enabled=$enabled, climatisation=$climatisation, profileID=$profileID, recurringTimer=$recurringTimer, singleTimer=$singleTimer, preferredChargingTimes=$preferredChargingTimes)"
            }
        }

        internal object Serializer : SerializerWithDTO<ChargingTimer, DTO>() {
            /**
             * The plugin-generated serializer for DTO, which decides the field names seen on the
             * wire.
             */
            override val dtoSerializer: KSerializer<DTO> = DTO.serializer()

            /**
             * Each frequency field is filled by a safe cast. A Recurring frequency therefore
             * yields recurringTimer set and singleTimer null, unless the value is also an instance
             * of Single.
             */
            override fun toDTO(value: ChargingTimer): DTO {
                return DTO(
                    id = value.id,
                    enabled = value.enabled,
                    climatisation = value.climatisation,
                    profileID = value.profileID,
                    recurringTimer = value.frequency as? TimerFrequency.Recurring,
                    singleTimer = value.frequency as? TimerFrequency.Single,
                    preferredChargingTimes = value.preferredChargingTimes
                )
            }

            /**
             * singleTimer is checked first, so a payload carrying both fields is decoded as a
             * single timer and recurringTimer is dropped. If neither field is present, decoding
             * throws SerializationException instead of building a timer with no frequency.
             */
            override fun fromDTO(dto: DTO): ChargingTimer {
                return ChargingTimer(
                    id = dto.id,
                    enabled = dto.enabled,
                    climatisation = dto.climatisation,
                    profileID = dto.profileID,
                    frequency = dto.singleTimer ?: dto.recurringTimer
                    ?: throw SerializationException("Neither singleTimer nor recurringTimer defined"),
                    preferredChargingTimes = dto.preferredChargingTimes
                )
            }
        }
    }

    /**
     * The lists must match element by element in order. capturedAt uses OffsetDateTime.equals,
     * which compares offset as well as local time, so the same instant written with different
     * offsets is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Timers) return false

        if (timers != other.timers) return false
        if (capturedAt != other.capturedAt) return false

        return true
    }

    /**
     * A null capturedAt contributes 0, consistent with equals treating two nulls as equal.
     */
    override fun hashCode(): Int {
        var result = timers.hashCode()
        result = 31 * result + (capturedAt?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints capturedAt under its wire name, carCapturedTimestamp, rather than its property name.
     */
    override fun toString(): String {
        return "Timers(timers=$timers, carCapturedTimestamp=$capturedAt)"
    }
}
