/*
 * Maps an OffsetDateTime to and from a long count of milliseconds since the Unix epoch, so the
 * wire value carries only the instant and never the original offset.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object OffsetDateTimeUTCTimestampSerializer : KSerializer<OffsetDateTime> {

  override val descriptor: SerialDescriptor =
      PrimitiveSerialDescriptor(
          "ConnectedVehicle.OffsetDateTime", PrimitiveKind.LONG)

  /**
   * Decoded values always come back at offset UTC, so a value written from 12:00+02:00 reads back
   * as 10:00Z, which is the same instant.
   */
  override fun deserialize(decoder: Decoder): OffsetDateTime =
      OffsetDateTime.ofInstant(
          Instant.ofEpochMilli(decoder.decodeLong()), ZoneOffset.UTC)

  /**
   * toEpochMilli drops any sub-millisecond part and throws ArithmeticException if the instant does
   * not fit in a long of milliseconds.
   */
  override fun serialize(encoder: Encoder, value: OffsetDateTime) =
      encoder.encodeLong(value.toInstant().toEpochMilli())
}
