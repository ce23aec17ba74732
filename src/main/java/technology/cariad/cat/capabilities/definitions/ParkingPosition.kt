/*
 * Declares the parking position capability identifier, raw value "parkingPosition", serialized through the shared
 * Capability.IdentifierSerializer, and the identifiers of the operations it offers.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object ParkingPosition {

    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "parkingPosition"
    }

    object Operations {
        val parkingPositionOperation = Operation.Identifier.checkRawValue("getParkingposition")
    }
}
