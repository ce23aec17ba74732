/*
 * Converts a Boolean to and from a "yes" or "no" string for fields that kotlinx.serialization
 * handles with this serializer.
 */
package technology.cariad.cat.connectedvehicle.predictivemaintenance

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PredictiveMaintenanceReplacementMobilitySerializer : KSerializer<Boolean> {

    /**
     * Declared as a string primitive because the wire value is text, not a JSON boolean.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "ConnectedVehicle.Boolean",
        PrimitiveKind.STRING
    )

    override fun deserialize(decoder: Decoder): Boolean {
        // Only "yes" in any letter case gives true, so "no", an empty string or "yes " with a
        // trailing space all give false.
        return decoder.decodeString().equals(other = "yes", ignoreCase = true)
    }

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeString(if (value) "yes" else "no")
    }
}
