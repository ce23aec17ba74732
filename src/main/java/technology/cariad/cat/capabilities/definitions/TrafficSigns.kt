/*
 * Defines the traffic signs capability identifier as a singleton serialized through the shared
 * capability identifier serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object TrafficSigns {

    /**
     * Identifier for the traffic signs.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A const string inlined at compile time; rawValue mirrors it so both always hold the same
         * value.
         */
        const val identifier = "trafficSigns"
        override val rawValue = identifier
    }
}
