/*
 * Provides one shared Capability.Identifier object carrying the raw value
 * "exteriorLightMatrixBeam", serialized by Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightMatrixBeam {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightMatrixBeam"
    }
}
