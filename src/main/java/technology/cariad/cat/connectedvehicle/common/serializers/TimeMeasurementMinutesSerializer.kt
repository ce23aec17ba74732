/*
 * Carries a TimeMeasurement as a long count of minutes. Decoding tags the number with
 * TimeUnit.MINUTE, and encoding converts any stored unit to minutes before narrowing to a long. It
 * mirrors the days serializer but uses a long on the wire.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.measurement.TimeMeasurement
import technology.cariad.cat.utility.measurement.TimeUnit

object TimeMeasurementMinutesSerializer : KSerializer<TimeMeasurement> {

    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor("TimeMeasurementMinutesSerializer", PrimitiveKind.LONG)

    /**
     * Long-to-Double widening is exact only up to 2^53 minutes, so larger counts lose precision.
     */
    override fun deserialize(decoder: Decoder): TimeMeasurement =
        TimeMeasurement(
            value = decoder.decodeLong().toDouble(),
            unit = TimeUnit.MINUTE
        )

    /**
     * toLong drops any fraction, so a value that converts to 1.5 minutes is written as 1.
     */
    override fun serialize(encoder: Encoder, value: TimeMeasurement) =
        encoder.encodeLong(value.convertTo(TimeUnit.MINUTE).toLong())
}
