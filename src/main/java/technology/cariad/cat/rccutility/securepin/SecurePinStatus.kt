/*
 * Holds the secure PIN status, with every field optional so that a partial payload still decodes.
 * hasAnyValue tells whether anything arrived at all. The locked waiting time is carried as a plain
 * count of seconds, and the nested serializer maps it to and from TimeMeasurement.
 */
package technology.cariad.cat.rccutility.securepin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import technology.cariad.cat.utility.measurement.TimeMeasurement

/**
 * This class represents the status of the secure PIN.
 * @param remainingTries The remaining number of tries.
 * @param spinLockedWaitingTime The waiting time while the secure PIN is locked, serialized in seconds.
 * @param securePinState The current secure PIN state.
 */
@Serializable
data class SecurePinStatus(

    val remainingTries: Int? = null,

    @Serializable(with = TimeMeasurementSecondsSerializer::class)
    val spinLockedWaitingTime: TimeMeasurement? = null,

    @SerialName("spinState")
    val securePinState: SecurePinState? = null
) {

    /**
     * True if at least one of the values is set.
     */
    fun hasAnyValue(): Boolean =
        remainingTries != null || spinLockedWaitingTime != null || securePinState != null

    /**
     * Applied only to spinLockedWaitingTime, through that property's Serializable annotation.
     */
    object TimeMeasurementSecondsSerializer : KSerializer<TimeMeasurement> {

        /**
         * Declared as a primitive LONG, so formats write a bare number instead of an object. A new
         * descriptor is built on each access.
         */
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor(
                serialName = "TimeMeasurementSeconds",
                PrimitiveKind.LONG
            )

        override fun deserialize(decoder: Decoder): TimeMeasurement {

            val longValue = decoder.decodeLong()
            // A payload value of 90 becomes a TimeMeasurement of 90 seconds.
            return TimeMeasurement(longValue.toDouble(), technology.cariad.cat.utility.measurement.TimeUnit.SECOND)
        }

        override fun serialize(encoder: Encoder, value: TimeMeasurement) {

            // Converted to seconds first so the number written uses the same scale that
            // deserialize reads, then narrowed with toLong.
            val longValue = value.convertTo(technology.cariad.cat.utility.measurement.TimeUnit.SECOND).toLong()
            encoder.encodeLong(longValue)
        }
    }
}
