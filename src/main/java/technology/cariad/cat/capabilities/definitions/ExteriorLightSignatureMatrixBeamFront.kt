/*
 * Holds the singleton identifier for this capability; its raw value
 * "exteriorLightSignatureMatrixBeamFront" is what Capability.IdentifierSerializer reads and
 * writes.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightSignatureMatrixBeamFront {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightSignatureMatrixBeamFront"
    }
}
