/*
 * Turns a ContextualizedErrorContext into a map of string keys to nullable string values and back.
 * One MapSerializer instance handles both directions and also supplies the descriptor. Keys travel
 * as their rawValue and are wrapped in ContextualizedErrorContextKey on decode.
 */
package technology.cariad.cat.connectedvehicle.common.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import technology.cariad.cat.utility.error.ContextualizedErrorContext
import technology.cariad.cat.utility.error.ContextualizedErrorContextKey
import technology.cariad.cat.utility.extensions.removeNullValues

object ContextualizedErrorContextSerializer: KSerializer<ContextualizedErrorContext> {
    /**
     * Values are nullable, so an entry holding null decodes without failing.
     */
    private val mapSerializer =
        MapSerializer(String.serializer(), String.serializer().nullable)

    override val descriptor: SerialDescriptor = mapSerializer.descriptor

    override fun deserialize(decoder: Decoder): ContextualizedErrorContext {
        val mapOfStrings = mapSerializer.deserialize(decoder)
        // Only the keys are wrapped; entries holding null are dropped, as a context holds no null
        // values.
        val keysCast = mapOfStrings.mapKeys {
            ContextualizedErrorContextKey(it.key)
        }
        return ContextualizedErrorContext(keysCast.removeNullValues())
    }

    override fun serialize(encoder: Encoder, value: ContextualizedErrorContext) {
        val mapOfStrings = value.keys
            .associate {
                val key = it.rawValue
                // The right side still reads the outer value parameter, because the local is not
                // in scope within its own initializer; any value that is not a String becomes null
                // here.
                val value = value[it] as? String
                key to value
            }
            .removeNullValues()
        mapSerializer.serialize(encoder, mapOfStrings)
    }
}
