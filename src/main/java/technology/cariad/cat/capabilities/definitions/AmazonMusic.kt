/*
 * Declares only a capability identifier with no operations; the Id object is the key used to look
 * this capability up in VehicleCapabilities.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

/**
 * Interaction with Amazon Music
 */
object AmazonMusic {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "amazonMusic"
    }
}
