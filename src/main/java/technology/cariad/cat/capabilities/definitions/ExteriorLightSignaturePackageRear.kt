/*
 * Gives a single shared identifier object whose raw value "exteriorLightSignaturePackageRear" is
 * serialized with Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightSignaturePackageRear {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightSignaturePackageRear"
    }
}
