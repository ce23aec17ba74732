/*
 * Declares the remote charging statistics capability identifier, raw value "remoteChargingStatistics", serialized through the shared
 * Capability.IdentifierSerializer.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability

object RemoteChargingStatistics {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "remoteChargingStatistics"
    }
}
