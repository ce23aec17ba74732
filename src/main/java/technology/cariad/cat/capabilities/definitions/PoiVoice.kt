/*
 * Declares the POI voice capability identifier, raw value "poiVoice", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object PoiVoice {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "poiVoice"
    }
}
