/*
 * Declares the exteriorLightCommunicationLightRear capability identifier as a singleton object,
 * encoded and decoded through Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object ExteriorLightCommunicationLightRear {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "exteriorLightCommunicationLightRear"
    }
}
