/*
 * Converts nullable OffsetDateTime values to and from ISO date-time strings for
 * kotlinx.serialization. Decoding turns a blank string into null and otherwise parses with
 * ISO_DATE_TIME, so malformed text fails inside java.time parsing. Encoding never writes null.
 */
package technology.cariad.cat.capabilities.util

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Custom serializer for converting between [OffsetDateTime] and a standard ISO_STRING. */
internal object OffsetDateTimeAsIsoStringSerializer : KSerializer<OffsetDateTime?> {

    /**
     * Declared as a primitive string, so formats write the value as a plain string rather than as
     * a structured object.
     */
    override val descriptor = PrimitiveSerialDescriptor("OffsetDateTime", PrimitiveKind.STRING)

    /** Deserializes a string into an [OffsetDateTime]. */
    override fun deserialize(decoder: Decoder): OffsetDateTime? = decoder
        .decodeString()
        .takeIf { it.isNotBlank() }
        ?.let { OffsetDateTime.parse(it, DateTimeFormatter.ISO_DATE_TIME) }

    /** Serializes an [OffsetDateTime] into a string. */
    override fun serialize(encoder: Encoder, value: OffsetDateTime?) {
        // A null value throws IllegalArgumentException instead of being written as a blank string,
        // so encoding never produces the blank input that decoding accepts.
        val string = value?.format(DateTimeFormatter.ISO_DATE_TIME)
            ?: throw IllegalArgumentException("OffsetDateTimeAsIsoStringSerializer does not accept null value for serialization")
        encoder.encodeString(string)
    }
}
