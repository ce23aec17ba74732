/*
 * Declares only the automaker capability identifier; pass Id to VehicleCapabilities.getCapability
 * to find the matching entry.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object Automaker {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "automaker"
    }
}
