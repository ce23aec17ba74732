/*
 * Converts VehicleSoftware.ReleaseNotes to and from a JSON object holding a single items array.
 * Decoding is lenient per item, so one malformed note does not discard the rest, while encoding
 * always writes every item. Both directions work only with the JSON format, because they go
 * through JsonDecoder and JsonEncoder.
 */
package technology.cariad.cat.connectedvehicle.onlineremoteupdate

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

object ReleaseNotesSerializer : KSerializer<VehicleSoftware.ReleaseNotes> {
    /**
     * Describes one element, items, as a list of polymorphic ReleaseNoteItem values.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ReleaseNotes") {
        buildItemsDescriptor(this)
    }

    private fun buildItemsDescriptor(builder: ClassSerialDescriptorBuilder) {
        with(builder) {
            element(
                elementName = "items",
                descriptor = ListSerializer(
                    PolymorphicSerializer(VehicleSoftware.ReleaseNotes.ReleaseNoteItem::class)
                ).descriptor
            )
        }
    }

    override fun deserialize(decoder: Decoder): VehicleSoftware.ReleaseNotes {
        // Fails with IllegalArgumentException when this serializer is used with a non-JSON format.
        require(decoder is JsonDecoder)
        val json = decoder.decodeJsonElement()

        val jsonObject = json.jsonObject
        // A missing items key gives null here and, below, an empty ReleaseNotes; an items value
        // that is not an array throws instead.
        val rawItems = jsonObject["items"]?.jsonArray

        return rawItems?.let { jsonElements ->
            // Items that fail to decode are skipped instead of failing the whole list
            val items = jsonElements.mapNotNull { jsonElement ->
                runCatching {
                    // For example, an array of three entries where the second fails to decode
                    // yields ReleaseNotes with two items.
                    decoder.json.decodeFromJsonElement(VehicleSoftware.ReleaseNotes.ReleaseNoteItem.serializer(), jsonElement)
                }.getOrNull()
            }

            VehicleSoftware.ReleaseNotes(items)
        } ?: VehicleSoftware.ReleaseNotes(
            items = emptyList()
        )
    }

    override fun serialize(encoder: Encoder, value: VehicleSoftware.ReleaseNotes) {
        require(encoder is JsonEncoder)

        val rawItems = JsonArray(
            content = value.items.map { item ->
                encoder.json.encodeToJsonElement(VehicleSoftware.ReleaseNotes.ReleaseNoteItem.serializer(), item)
            }
        )

        // The items key is written even when the list is empty, producing {"items":[]}.
        val json = JsonObject(
            content = buildMap {
                put("items", rawItems)
            }
        )

        return encoder.encodeJsonElement(json)
    }
}
