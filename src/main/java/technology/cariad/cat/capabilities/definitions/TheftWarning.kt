/*
 * Defines the theft warning capability identifier, a singleton whose serialization is handled by
 * the shared capability identifier serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TheftWarning {

    /**
     * Identifier for the theft warning capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A const string, inlined at compile time; rawValue returns it, keeping the two identical.
         */
        const val identifier = "theftWarning"
        override val rawValue = identifier
    }
}
