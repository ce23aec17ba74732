/*
 * Maps a ChargeRateMeasurement to and from a bare double fixed to kilometers per hour, with the
 * unit implied by the serializer rather than stored in the payload.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.ChargeRateMeasurement
import technology.cariad.cat.utility.measurement.ChargeRateUnit

class ChargeRateKmphSerializer: KSerializer<ChargeRateMeasurement> {
    /**
     * Declared as a getter, so each access builds a new primitive DOUBLE descriptor.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ConnectedVehicle.ChargePowerKilowattSerializer", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): ChargeRateMeasurement {
        // The raw double is read as km/h without scaling, so 50.0 becomes a 50 km/h charge rate.
        return ChargeRateMeasurement(decoder.decodeDouble(), ChargeRateUnit.KILOMETERS_PER_HOUR)
    }

    override fun serialize(encoder: Encoder, value: ChargeRateMeasurement) {
        // The measurement is converted to km/h before writing, whatever unit it was created with.
        encoder.encodeDouble(value.convertTo(ChargeRateUnit.KILOMETERS_PER_HOUR))
    }
}
