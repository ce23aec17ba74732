/*
 * Defines the smart charging statistics capability identifier as a singleton object that
 * serializes through the one serializer shared by all capability identifiers.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object SmartChargingStatistics {

    /**
     * Identifier for the smart charging statistics capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        const val identifier = "smartChargingStatistics"
        override val rawValue = identifier
    }
}
