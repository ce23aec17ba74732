/*
 * Defines the stolen vehicle locator capability identifier as a singleton object, serialized by
 * the serializer shared across all capability identifiers.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object StolenVehicleLocator {

    /**
     * Identifier for the stolen vehicle locator capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        const val identifier = "stolenVehicleLocator"
        override val rawValue = identifier
    }
}
