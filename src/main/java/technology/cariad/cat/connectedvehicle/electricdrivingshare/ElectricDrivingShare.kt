/*
 * Wraps the electric driving share capability for one vehicle, identified by its VIN, and picks a
 * repository from the connector's HTTP client when it is built. The connector, VIN and capability
 * lookup arrive through the constructor and satisfy the VehicleCapability contract.
 */
package technology.cariad.cat.connectedvehicle.electricdrivingshare

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.ElectricDrivingShare.Id
import technology.cariad.cat.capabilities.definitions.ElectricDrivingShare.Operations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier

class ElectricDrivingShare(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
) : VehicleCapability<Id> {
    override val id: Id = Id

    companion object {
        private val operationIdentifier =
            OperationIdentifier(Id, Operations.fetchDetailsOperation)
    }

    private val repository: ElectricDrivingShareRepository

    init {
        // The when is an expression and must be exhaustive, so every new HttpClientWrapper subtype
        // needs its own repository branch here.
        repository = when (val httpClient = connector.httpClient) {
            is HttpClientWrapper.Ktor -> ElectricDrivingShareRepositoryImplKtor(httpClient)
        }
    }

    override fun toString(): String {
        return "ElectricDrivingShare(id=$id, vin=$vin)"
    }
}
