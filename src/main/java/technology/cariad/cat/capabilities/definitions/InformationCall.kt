/*
 * Exposes the singleton capability identifier whose raw value "informationCall" is handled by
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class InformationCall {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "informationCall"
    }
}
