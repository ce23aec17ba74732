/*
 * Reads and writes a LocalDateTime as an ISO local date-time string with no offset or zone, using
 * the same formatter in both directions.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ConnectedVehicle.LocalDateTime", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): LocalDateTime {
        // The text must contain a date, a T and a time with no offset; a fraction of a second is
        // optional, and anything else throws DateTimeParseException.
        return LocalDateTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    }

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        // Seconds are always written, and a fraction only when the nanoseconds are nonzero, so a
        // time of 08:30 appears as 08:30:00.
        val string = value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        encoder.encodeString(string)
    }
}
