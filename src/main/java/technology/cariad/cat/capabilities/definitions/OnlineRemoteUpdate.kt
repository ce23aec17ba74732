/*
 * Declares the online remote update capability identifier, raw value "onlineRemoteUpdate", serialized through the shared
 * Capability.IdentifierSerializer, and the identifiers of the operations it offers.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object OnlineRemoteUpdate {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "onlineRemoteUpdate"
    }

    object Operations {
        val vehicleSoftwareStatusLastOperation = Operation.Identifier.checkRawValue("getVehiclesoftwareStatusLast")
    }
}
