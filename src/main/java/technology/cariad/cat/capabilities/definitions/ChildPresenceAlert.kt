/*
 * Declares the capability identifier with raw string childPresenceAlert, serialized through
 * Capability.IdentifierSerializer as a singleton object.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object ChildPresenceAlert {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "childPresenceAlert"
    }
}
