/*
 * Reads a day of the week from a string by matching DayOfWeek names without regard to case, and
 * writes it using the dayOfWeekName extension.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.DayOfWeek
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.connectedvehicle.common.dayOfWeekName

object DayOfWeekSerializer: KSerializer<DayOfWeek> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DayOfWeekSerializer", PrimitiveKind.STRING)

    /**
     * The opt-in is needed for the entries property used below.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun deserialize(decoder: Decoder): DayOfWeek {
        val name = decoder.decodeString()
        // The match ignores case, so "monday", "Monday" and "MONDAY" all give MONDAY; text
        // matching no name throws SerializationException with the text in brackets.
        return DayOfWeek.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
            ?: throw SerializationException("Unknown day of week [$name]")
    }

    override fun serialize(encoder: Encoder, value: DayOfWeek) {
        // A round trip works only if dayOfWeekName yields text that equals an enum name when case
        // is ignored.
        val name = value.dayOfWeekName()
        encoder.encodeString(name)
    }
}
