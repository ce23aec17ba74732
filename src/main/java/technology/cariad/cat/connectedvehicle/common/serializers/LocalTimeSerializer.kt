/*
 * Reads a LocalTime leniently through ISO_TIME, but writes it through the
 * formatLocalTimeHourMinute extension, so the two directions use different formats.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.extensions.formatLocalTimeHourMinute

class LocalTimeSerializer : KSerializer<LocalTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ConnectedVehicle.LocalTime", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): LocalTime {
        // ISO_TIME accepts 08:30, 08:30:15 or a fractional second, and throws
        // DateTimeParseException on other text.
        return LocalTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_TIME)
    }

    override fun serialize(encoder: Encoder, value: LocalTime) {
        // A round trip holds only as long as this extension produces text that ISO_TIME can parse.
        val string = value.formatLocalTimeHourMinute()
        encoder.encodeString(string)
    }
}
