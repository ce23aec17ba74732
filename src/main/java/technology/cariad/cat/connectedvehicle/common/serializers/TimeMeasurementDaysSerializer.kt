/*
 * Carries a TimeMeasurement as a whole number of days. Decoding reads an int and tags it with
 * TimeUnit.DAY, and encoding converts from the stored unit to days and narrows the result to an
 * int.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

object TimeMeasurementDaysSerializer : KSerializer<TimeMeasurement> {

  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor("TimeMeasurementDaysSerializer", PrimitiveKind.INT)

  /**
   * Every decoded value is in days, whatever unit the caller later converts it to.
   */
  override fun deserialize(decoder: Decoder): TimeMeasurement =
      TimeMeasurement(value = decoder.decodeInt().toDouble(), unit = TimeUnit.DAY)

  /**
   * Narrowing with toInt loses any fraction, so a duration that converts to 1.5 days is written as
   * 1.
   */
  override fun serialize(encoder: Encoder, value: TimeMeasurement) =
      encoder.encodeInt(value.convertTo(TimeUnit.DAY).toInt())
}
