/*
 * Maps a DistanceMeasurement to and from a whole number of kilometers, so any fraction of a
 * kilometer is lost when a value is written.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.DistanceMeasurement
import technology.cariad.cat.utility.measurement.DistanceUnit

object DistanceMeasurementKmSerializer: KSerializer<DistanceMeasurement> {
    /**
     * Declared as a getter, so each access builds a new primitive INT descriptor.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ConnectedVehicle.DistanceMeasurementInKilometerSerializer", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): DistanceMeasurement {
        // The integer is taken as kilometers, so 120 becomes a 120 km distance.
        return DistanceMeasurement(decoder.decodeInt().toDouble(), DistanceUnit.KILOMETER)
    }

    override fun serialize(encoder: Encoder, value: DistanceMeasurement) {
        // After conversion, toInt drops any fractional part rather than rounding, so 1.8 km is
        // written as 1.
        encoder.encodeInt(value.convertTo(DistanceUnit.KILOMETER).toInt())
    }
}
