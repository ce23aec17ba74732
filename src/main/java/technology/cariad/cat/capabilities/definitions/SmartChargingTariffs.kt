/*
 * Defines the smart charging tariffs capability identifier, a singleton that carries its raw
 * string and serializes through the shared capability identifier serializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

@Suppress("CanSealedSubClassBeObject", "PropertyName", "unused")
object SmartChargingTariffs {

    /**
     * Identifier for the smart charging tariffs capability.
     */
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        /**
         * A const, so the value is inlined at use sites; rawValue below returns it, so the two
         * never differ.
         */
        const val identifier = "smartChargingTariffs"
        override val rawValue = identifier
    }
}
