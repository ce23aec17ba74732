/*
 * Maps a PowerMeasurement to and from a bare double that is always read and written in kilowatts,
 * so the number on the wire carries no unit of its own.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.PowerMeasurement
import technology.cariad.cat.utility.measurement.PowerUnit

class ChargePowerKilowattSerializer: KSerializer<PowerMeasurement> {
    /**
     * Declared as a getter, so each access builds a new primitive DOUBLE descriptor.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ConnectedVehicle.ChargePowerKilowattSerializer", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): PowerMeasurement {
        // The decoded number is taken as kilowatts without any scaling, so 11.0 becomes an 11 kW
        // measurement.
        return PowerMeasurement(decoder.decodeDouble(), PowerUnit.KILOWATT)
    }

    override fun serialize(encoder: Encoder, value: PowerMeasurement) {
        // A value held in another PowerUnit is converted first, so the encoded number is in
        // kilowatts.
        encoder.encodeDouble(value.convertTo(PowerUnit.KILOWATT))
    }
}
