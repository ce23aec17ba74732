/*
 * Declares only the battery cold warning capability identifier, with no operations; Id is the key
 * for VehicleCapabilities.getCapability.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object BatteryColdWarning {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "batteryColdWarning"
    }
}
