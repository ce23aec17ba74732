/*
 * Holds one Capability.Identifier object with raw value "exteriorLightSignatureTechnologyRear",
 * serialized through Capability.IdentifierSerializer like the other definitions.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightSignatureTechnologyRear {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightSignatureTechnologyRear"
    }
}
