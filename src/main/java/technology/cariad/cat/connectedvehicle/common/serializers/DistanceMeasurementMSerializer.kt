/*
 * Maps a DistanceMeasurement to and from a whole number of meters, converting from whatever unit
 * the value holds when writing.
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

object DistanceMeasurementMSerializer: KSerializer<DistanceMeasurement> {
    /**
     * Declared as a getter, so each access builds a new primitive INT descriptor.
     */
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("ConnectedVehicle.DistanceMeasurementInMetersSerializer", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): DistanceMeasurement {
        // The integer is taken as meters, so 250 becomes a 250 m distance.
        return DistanceMeasurement(decoder.decodeInt().toDouble(), DistanceUnit.METER)
    }

    override fun serialize(encoder: Encoder, value: DistanceMeasurement) {
        // toInt drops any fractional meters left after conversion instead of rounding, so a value
        // that converts to 1234.7 m is written as 1234.
        encoder.encodeInt(value.convertTo(DistanceUnit.METER).toInt())
    }
}
