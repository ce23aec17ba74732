/*
 * Carries an OffsetTime as a time-of-day string in UTC. Encoding shifts the value to UTC and
 * formats only its local time, and decoding parses the string and pins it to UTC, so offsets never
 * appear on the wire.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.LocalTime
import java.time.OffsetTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.extensions.formatLocalTimeHourMinute

object UTCTimeSerializer : KSerializer<OffsetTime> {
  override val descriptor =
      PrimitiveSerialDescriptor("ConnectedVehicle.UTCTime", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: OffsetTime) {
    // Shifting before formatting keeps the instant, so 10:30+02:00 becomes 08:30 in UTC.
    val time = value.withOffsetSameInstant(ZoneOffset.UTC)

    encoder.encodeString(time.toLocalTime().formatLocalTimeHourMinute())
  }

  /**
   * A string that ISO_TIME cannot parse throws DateTimeParseException.
   */
  override fun deserialize(decoder: Decoder): OffsetTime =
      LocalTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_TIME).atOffset(ZoneOffset.UTC)
}
