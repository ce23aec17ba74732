/*
 * Carries a TemperatureMeasurement as a double in kelvin. Unlike the neighbouring serializers it
 * is a class, so each use site creates its own instance. Decoding always yields a kelvin-tagged
 * value, and encoding converts from whatever unit the measurement holds.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.TemperatureMeasurement
import technology.cariad.cat.utility.measurement.TemperatureUnit

class TemperatureMeasurementKelvinSerializer : KSerializer<TemperatureMeasurement> {

  /**
   * A fresh descriptor is built on each access.
   */
  override val descriptor: SerialDescriptor
    get() = PrimitiveSerialDescriptor("ConnectedVehicle.TemperatureSerializer", PrimitiveKind.DOUBLE)

  override fun deserialize(decoder: Decoder): TemperatureMeasurement =
      TemperatureMeasurement(
          value = decoder.decodeDouble(),
          unit = TemperatureUnit.KELVIN)

  /**
   * A value held in another unit is converted first, so the wire number is always kelvin and never
   * the measurement's own unit unless that unit is kelvin.
   */
  override fun serialize(encoder: Encoder, value: TemperatureMeasurement) =
      encoder.encodeDouble(value.convertTo(TemperatureUnit.KELVIN))
}
