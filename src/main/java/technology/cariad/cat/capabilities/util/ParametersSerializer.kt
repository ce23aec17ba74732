/*
 * Maps a string-to-string map onto a wire list of small objects, each holding one entry under the
 * fields "key" and "value". serialize builds that list, and deserialize folds it back into a map.
 */
package technology.cariad.cat.capabilities.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Custom serializer for converting parameters into key value pairs. */
internal object ParametersSerializer : KSerializer<Map<String, String>> {
    /**
     * Each element is decoded as a whole map, so extra fields in an element are read but ignored.
     */
    private val mapSerializer =
        ListSerializer(MapSerializer(String.serializer(), String.serializer()))
    override val descriptor = mapSerializer.descriptor

    /** Deserializes a list of key-value pairs into a map. */
    override fun deserialize(decoder: Decoder): Map<String, String> = mapSerializer
        .deserialize(decoder)
        .associate {
            // An element missing either field fails the whole decode, for example [{"key":"a"}]
            // throws SerializationException.
            val key = it["key"] ?: throw SerializationException("[key] not found in $it")
            val value = it["value"] ?: throw SerializationException("[value] not found in $it")

            // associate keeps the last pair for a repeated key, so
            // [{"key":"a","value":"1"},{"key":"a","value":"2"}] yields {a=2}.
            key to value
        }

    /** Serializes a map of string key-value pairs into a list of key-value serializable objects. */
    override fun serialize(encoder: Encoder, value: Map<String, String>) {
        val list: List<Map<String, String>> = value.map { (key, value) ->
            mapOf("key" to key, "value" to value)
        }
        mapSerializer.serialize(encoder, list)
    }
}
