/*
 * Defines the traffic lights capability identifier as a singleton, serialized by the serializer
 * shared by all capability identifiers.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TrafficLights {

    /**
     * Identifier for the traffic lights.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        const val identifier = "trafficLights"
        override val rawValue = identifier
    }
}
