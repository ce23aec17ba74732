/*
 * Declares the predictive maintenance capability identifier, raw value "predictiveMaintenance", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object PredictiveMaintenance {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "predictiveMaintenance"
    }
}
