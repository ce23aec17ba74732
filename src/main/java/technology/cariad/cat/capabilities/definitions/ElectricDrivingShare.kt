/*
 * Pairs the capability identifier with raw value eDrivingShare, serialized through
 * Capability.IdentifierSerializer, with the single operation identifier used to fetch electric
 * driving share details.
 */
package technology.cariad.cat.capabilities.definitions

import kotlinx.serialization.Serializable
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.Operation

object ElectricDrivingShare {
    @Serializable(with = Capability.IdentifierSerializer::class)
    object Id : Capability.Identifier() {
        override val rawValue: String = "eDrivingShare"
    }

    object Operations {

        val fetchDetailsOperation = Operation.Identifier("fetchElectricDrivingShareDetails")
    }
}
