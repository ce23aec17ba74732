/*
 * Carries a SpeedMeasurement as an integer number of kilometres per hour. Decoding wraps the int
 * as a km/h measurement, and encoding converts any stored unit to km/h before narrowing it to an
 * int.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.SpeedMeasurement
import technology.cariad.cat.utility.measurement.SpeedUnit

object SpeedMeasurementKmphSerializer : KSerializer<SpeedMeasurement> {

  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor("DistanceMeasurementSerializer", PrimitiveKind.INT)

  /**
   * The int widens to Double exactly, so 120 becomes 120.0 km/h.
   */
  override fun deserialize(decoder: Decoder): SpeedMeasurement =
      SpeedMeasurement(
          value = decoder.decodeInt().toDouble(),
          unit = SpeedUnit.KM_PER_H)

  /**
   * Narrowing with toInt keeps no fractional part, so a speed that converts to a non-whole number
   * of km/h does not round-trip unchanged.
   */
  override fun serialize(encoder: Encoder, value: SpeedMeasurement) =
      encoder.encodeInt(value.convertTo(SpeedUnit.KM_PER_H).toInt())
}
