/*
 * Provides the singleton Capability.Identifier carrying raw value
 * "exteriorLightSignatureTechnologyFront", which Capability.IdentifierSerializer uses for reading
 * and writing.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("PropertyName")
class ExteriorLightSignatureTechnologyFront {
    @Serializable(Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue = "exteriorLightSignatureTechnologyFront"
    }
}
