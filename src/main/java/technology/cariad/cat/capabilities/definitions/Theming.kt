/*
 * Defines the theming capability identifier as a singleton that serializes through the shared
 * capability identifier serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object Theming {

    /**
     * Identifier for the theming capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A compile-time constant, usable in annotations and when branches; rawValue returns the
         * same value.
         */
        const val identifier = "theming"
        override val rawValue = identifier
    }
}
