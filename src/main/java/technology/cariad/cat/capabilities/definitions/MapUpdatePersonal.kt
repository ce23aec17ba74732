/*
 * Defines one Capability.Identifier object carrying raw value "mapUpdatePersonal", serialized by
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class MapUpdatePersonal {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "mapUpdatePersonal"
    }
}
