/*
 * Exposes one Capability.Identifier object whose raw value,
 * "exteriorLightSignatureMatrixBeamRear", is the form handled by Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightSignatureMatrixBeamRear {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightSignatureMatrixBeamRear"
    }
}
