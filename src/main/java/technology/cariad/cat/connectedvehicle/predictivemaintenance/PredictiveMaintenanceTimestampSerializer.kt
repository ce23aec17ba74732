/*
 * Converts nullable OffsetDateTime values to and from a long count of epoch milliseconds, and
 * always reads them back at UTC, so the original offset is not kept.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A utility class to serialize and deserialize an OffsetDateTime. */
object PredictiveMaintenanceTimestampSerializer : KSerializer<OffsetDateTime?> {
    /**
     * Declares the wire form as a primitive long, which matches decodeLong and encodeLong below.
     */
    private val timestampDescriptor = PrimitiveSerialDescriptor("ConnectedVehicle.OffsetDateTime", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): OffsetDateTime? {
        val milliseconds = decoder.decodeLong()
        // Only positive counts become a timestamp, and 0 or a negative count decodes to null; for
        // example, 1000 gives 1970-01-01T00:00:01Z.
        return if (milliseconds > 0) {
            OffsetDateTime.ofInstant(Instant.ofEpochMilli(milliseconds), ZoneOffset.UTC)
        } else {
            null
        }
    }

    override fun serialize(
        encoder: Encoder,
        value: OffsetDateTime?,
    ) {
        // Goes through the instant, so a time at +02:00 and the same moment at UTC encode to the
        // same long.
        encoder.encodeLong(value?.toInstant()?.toEpochMilli()?.takeIf { it > 0 } ?: 0L)
    }

    override val descriptor: SerialDescriptor
        get() = timestampDescriptor
}
