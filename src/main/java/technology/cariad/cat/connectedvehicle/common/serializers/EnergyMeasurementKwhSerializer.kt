/*
 * Maps an EnergyMeasurement to and from a bare double in kilowatt hours, so the unit is implied by
 * the serializer and not stored.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.EnergyMeasurement
import technology.cariad.cat.utility.measurement.EnergyUnit

object EnergyMeasurementKwhSerializer: KSerializer<EnergyMeasurement> {
    /**
     * Declared as a getter, so each access builds a new primitive DOUBLE descriptor.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("EnergyMeasurementSerializer", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): EnergyMeasurement {
        // The raw double is read as kilowatt hours, so 52.0 becomes a 52 kWh measurement.
        return EnergyMeasurement(decoder.decodeDouble(), EnergyUnit.KILOWATT_HOUR)
    }

    override fun serialize(encoder: Encoder, value: EnergyMeasurement) {
        // Converted to kilowatt hours before writing, whatever unit it was built with.
        encoder.encodeDouble(value.convertTo(EnergyUnit.KILOWATT_HOUR))
    }
}
