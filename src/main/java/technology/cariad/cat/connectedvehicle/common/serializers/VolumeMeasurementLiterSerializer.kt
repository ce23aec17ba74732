/*
 * Carries a VolumeMeasurement as a double in litres. Decoding tags the number with
 * VolumeUnit.LITER, and encoding converts any stored unit to litres first.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.VolumeMeasurement
import technology.cariad.cat.utility.measurement.VolumeUnit

object VolumeMeasurementLiterSerializer : KSerializer<VolumeMeasurement> {

  /**
   * The getter returns a new descriptor on every access.
   */
  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor("VolumeMeasurementSerializer", PrimitiveKind.DOUBLE)

  /**
   * The double is kept as is, with no rounding, so fractional litres survive a round trip.
   */
  override fun deserialize(decoder: Decoder): VolumeMeasurement =
      VolumeMeasurement(
          value = decoder.decodeDouble(),
          unit = VolumeUnit.LITER)

  /**
   * The double that convertTo yields is written directly, so the wire value is always in litres
   * even when the measurement was held in another unit.
   */
  override fun serialize(encoder: Encoder, value: VolumeMeasurement) =
      encoder.encodeDouble(value.convertTo(VolumeUnit.LITER))
}
