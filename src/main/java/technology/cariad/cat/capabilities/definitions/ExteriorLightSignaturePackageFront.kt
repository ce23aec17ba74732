/*
 * Defines the singleton Capability.Identifier for this capability, with raw value
 * "exteriorLightSignaturePackageFront" passed through Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightSignaturePackageFront {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightSignaturePackageFront"
    }
}
