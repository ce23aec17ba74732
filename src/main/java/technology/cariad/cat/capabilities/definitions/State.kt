/*
 * Defines the state capability identifier as a singleton serialized through the shared capability
 * identifier serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object State {

    /**
     * Identifier for the state capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant usable in annotations and when branches; rawValue exposes the
         * same string.
         */
        const val identifier = "state"
        override val rawValue = identifier
    }
}
