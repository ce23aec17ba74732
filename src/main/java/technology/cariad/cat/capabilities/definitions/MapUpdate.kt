/*
 * Holds the singleton identifier whose raw value "mapUpdate" is the form
 * Capability.IdentifierSerializer reads and writes.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class MapUpdate {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "mapUpdate"
    }
}
