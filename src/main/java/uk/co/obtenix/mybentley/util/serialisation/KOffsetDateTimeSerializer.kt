/*
 * Converts OffsetDateTime to and from one string for kotlinx.serialization. Encoding writes
 * ISO-8601 text that includes the offset, and decoding parses that text back, so a round trip
 * keeps the original offset.
 */
package uk.co.obtenix.mybentley.util.serialisation

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object KOffsetDateTimeSerializer : KSerializer<OffsetDateTime> {
	override val descriptor: SerialDescriptor =
		PrimitiveSerialDescriptor("OffsetDateTime", PrimitiveKind.STRING)

	override fun deserialize(decoder: Decoder): OffsetDateTime {
		// The default parse format requires an offset, so a string without one throws
		// DateTimeParseException instead of decoding.
		return OffsetDateTime.parse(decoder.decodeString())
	}

	override fun serialize(encoder: Encoder, value: OffsetDateTime) {
		encoder.encodeString(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value))
	}
}
