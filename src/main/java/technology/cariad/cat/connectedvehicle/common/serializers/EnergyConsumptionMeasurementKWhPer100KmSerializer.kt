/*
 * Maps an EnergyConsumptionMeasurement to and from a bare double that is fixed to kWh per 100 km,
 * with the unit implied by the serializer.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.EnergyConsumptionMeasurement
import technology.cariad.cat.utility.measurement.EnergyConsumptionUnit

object EnergyConsumptionMeasurementKWhPer100KmSerializer: KSerializer<EnergyConsumptionMeasurement> {
    /**
     * Declared as a getter, so each access builds a new primitive DOUBLE descriptor.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("EnergyConsumptionMeasurementKWhPer100KmSerializer", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): EnergyConsumptionMeasurement {
        // The number is taken as kWh per 100 km without scaling, so 18.5 becomes an 18.5 kWh/100
        // km consumption.
        return EnergyConsumptionMeasurement(decoder.decodeDouble(), EnergyConsumptionUnit.KWH_PER_100KM)
    }

    override fun serialize(encoder: Encoder, value: EnergyConsumptionMeasurement) {
        // Converted to kWh per 100 km before writing, whatever unit the measurement holds.
        encoder.encodeDouble(value.convertTo(EnergyConsumptionUnit.KWH_PER_100KM))
    }
}
