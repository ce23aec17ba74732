/*
 * Maps a FuelConsumptionMeasurement to and from a bare double fixed to liters per 100 km, with the
 * unit implied by the serializer rather than carried in the data.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.FuelConsumptionMeasurement
import technology.cariad.cat.utility.measurement.FuelConsumptionUnit

object FuelConsumptionMeasurementLiterPer100KmSerializer: KSerializer<FuelConsumptionMeasurement> {
    /**
     * Declared as a getter, so each access builds a new primitive DOUBLE descriptor.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("FuelConsumptionMeasurementLiterPer100KmSerializer", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): FuelConsumptionMeasurement {
        // The number is taken as liters per 100 km without scaling, so 6.4 becomes a 6.4 l/100 km
        // consumption.
        return FuelConsumptionMeasurement(decoder.decodeDouble(), FuelConsumptionUnit.LITER_PER_100_KM)
    }

    override fun serialize(encoder: Encoder, value: FuelConsumptionMeasurement) {
        // Converted to liters per 100 km before writing, whatever unit the measurement holds.
        encoder.encodeDouble(value.convertTo(FuelConsumptionUnit.LITER_PER_100_KM))
    }
}
