/*
 * Declares the remote diagnosis capability identifier, raw value "remoteDiagnosis", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object RemoteDiagnosis {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "remoteDiagnosis"
    }
}
