/*
 * Declares the singleton capability identifier cityEvents, which kotlinx.serialization encodes
 * with Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object CityEvents {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "cityEvents"
    }
}
