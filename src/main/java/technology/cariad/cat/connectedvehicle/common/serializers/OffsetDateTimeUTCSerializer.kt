/*
 * Decoding and encoding are not symmetric. Decoding keeps whatever offset the text carries.
 * Encoding shifts the value to UTC and drops sub-second precision, so a decoded value is
 * re-encoded with a Z offset.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Encodes an [OffsetDateTime] as a UTC string without nanoseconds, or decodes
 * an ISO date-time string into an [OffsetDateTime].
 */
object OffsetDateTimeUTCSerializer: KSerializer<OffsetDateTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ConnectedVehicle.OffsetDateTimeUTC", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): OffsetDateTime {
        // The text must include an offset, because an OffsetDateTime cannot be built from a local
        // date-time alone; otherwise parse throws DateTimeParseException.
        return OffsetDateTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_DATE_TIME)
    }

    override fun serialize(encoder: Encoder, value: OffsetDateTime) {
        // withNano(0) truncates rather than rounds, and withOffsetSameInstant keeps the same
        // instant. For example, 10:15:30.9+02:00 becomes 08:15:30Z, and the date moves back too
        // when the shift crosses midnight. Zeroing the nanoseconds keeps the fraction out of the
        // output, since the formatter prints it only when it is nonzero.
        val stringInUtc = value
            .withNano(0)
            .withOffsetSameInstant(ZoneOffset.UTC)
            .format(DateTimeFormatter.ISO_DATE_TIME)
        encoder.encodeString(stringInUtc)
    }
}
