/*
 * Models a vehicle's valet alert configuration for serialization and reports the car's capture
 * time through Captured. The valetAlerts field holds a list, but the class keeps at most one
 * definition: the nested serializer reads the list and takes its first element, and writes a
 * non-null definition back as a one-element list and a null one as an empty list.
 */
package technology.cariad.cat.connectedvehicle.alerts.valetalert

import java.time.OffsetDateTime

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import technology.cariad.cat.connectedvehicle.Captured
import technology.cariad.cat.connectedvehicle.common.serializers.OffsetDateTimeUTCSerializer

@Serializable
data class ValetAlertConfiguration(

    @SerialName("valetAlerts")
    @Serializable(with = ValetAlertDefinitionSerializer::class)
    val valetAlert: ValetAlertDefinition?,

    @Serializable(with = OffsetDateTimeUTCSerializer::class)
    override val carCapturedTimestamp: OffsetDateTime? = null

) : Captured {

    override val capturedAt: OffsetDateTime? get() {
        return carCapturedTimestamp
    }

    /**
     * Reads the valetAlerts list and keeps only its first element;
     * writes a single definition as a list of size 1 and null as an empty list.
     */
    object ValetAlertDefinitionSerializer : KSerializer<ValetAlertDefinition?> {
        val nullableSerializer = ListSerializer(ValetAlertDefinition.serializer())

        /**
         * Reusing the list's descriptor declares the field as a list of definitions, which is the
         * shape deserialize reads and serialize writes.
         */
        override val descriptor: SerialDescriptor = nullableSerializer.descriptor

        override fun deserialize(decoder: Decoder): ValetAlertDefinition? {
            // An empty list yields null, and any entries after the first are discarded.
            return nullableSerializer.deserialize(decoder).firstOrNull()
        }

        override fun serialize(encoder: Encoder, value: ValetAlertDefinition?) {
            nullableSerializer.serialize(encoder, listOfNotNull(value))
        }
    }
}
