/*
 * Declares the online log book capability identifier, raw value "onlineLogBook", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object OnlineLogBook {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "onlineLogBook"
    }
}
