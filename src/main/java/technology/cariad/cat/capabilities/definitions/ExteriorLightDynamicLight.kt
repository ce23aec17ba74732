/*
 * Supplies a singleton Capability.Identifier whose raw value "exteriorLightDynamicLight" is
 * written and read through Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightDynamicLight {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightDynamicLight"
    }
}
