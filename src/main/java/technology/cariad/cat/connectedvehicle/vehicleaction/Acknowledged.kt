/*
 * Keeps a set of acknowledged action names in a concurrent key set. It serializes that set as a
 * plain list of strings through its own Serializer, which both the class annotation and the
 * companion serializer() point to. getInternalActions hands out a copy, so callers never share the
 * live set.
 */
package technology.cariad.cat.connectedvehicle.vehicleaction

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Acknowledged.Serializer::class)
class Acknowledged internal constructor(
    private val internalActions: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet(),
) {
    /**
     * Copies the given names into the fresh concurrent set that the default primary-constructor
     * argument creates.
     */
    constructor(actions: Set<String>) : this() {
        internalActions.addAll(actions)
    }

    fun getInternalActions() = internalActions.toSet()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Acknowledged) return false
        if (internalActions != other.internalActions) return false
        return true
    }

    override fun hashCode(): Int {
        return internalActions.hashCode()
    }

    override fun toString(): String {
        return "Acknowledged(internalActions=$internalActions)"
    }

    object Serializer : KSerializer<Acknowledged> {
        private val stringListSerializer = ListSerializer(String.serializer())
        override val descriptor: SerialDescriptor = stringListSerializer.descriptor

        override fun deserialize(decoder: Decoder): Acknowledged {
            // Duplicates in the incoming list collapse, so ["a","a","b"] decodes to a set of a and
            // b. Encoding writes them back once each, in set iteration order.
            return Acknowledged(stringListSerializer.deserialize(decoder).toMutableSet())
        }

        override fun serialize(encoder: Encoder, value: Acknowledged) {
            return stringListSerializer.serialize(encoder, value.getInternalActions().toList())
        }
    }
}
