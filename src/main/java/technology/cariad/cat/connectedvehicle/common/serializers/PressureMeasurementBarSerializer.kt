/*
 * Carries a PressureMeasurement as a decimal string holding its value in bar. Decoding parses that
 * string and tags it with the bar unit, while encoding first converts whatever unit the
 * measurement holds into bar.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.PressureMeasurement
import technology.cariad.cat.utility.measurement.PressureUnit

object PressureMeasurementBarSerializer : KSerializer<PressureMeasurement> {

  /**
   * The getter builds a new descriptor on every access rather than holding one instance.
   */
  override val descriptor: SerialDescriptor
    get() =
        PrimitiveSerialDescriptor(
            "ConnectedVehicle.PressureMeasurementInBarSerializer", PrimitiveKind.STRING)

  override fun deserialize(decoder: Decoder): PressureMeasurement =
      PressureMeasurement(
          value = decoder.decodeString().toDouble(),
          unit = PressureUnit.BAR)

  override fun serialize(encoder: Encoder, value: PressureMeasurement) =
      encoder.encodeString(value.convertTo(PressureUnit.BAR).toString())
}
