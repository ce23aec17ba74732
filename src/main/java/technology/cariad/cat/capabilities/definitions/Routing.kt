/*
 * Defines the routing capability's identifier as a singleton whose serialization goes through the
 * shared capability identifier serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object Routing {

    /**
     * Identifier for the routing capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant, so it can be used in annotations and when branches; rawValue
         * returns this same string.
         */
        const val identifier = "routing"
        override val rawValue = identifier
    }
}
