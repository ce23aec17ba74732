/*
 * Supplies the singleton identifier with raw value "igniteAppStore", read and written by
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class IgniteAppStore {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "igniteAppStore"
    }
}
