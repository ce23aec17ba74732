/*
 * Represents the vehicle health wake-up capability for one vehicle, identified by its VIN, and
 * builds a repository that matches the connector's HTTP client when the capability is constructed.
 * The companion object pairs this capability's Id with the warning-lights last operation, so the
 * operation can be referred to without an instance.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup

import technology.cariad.cat.capabilities.Operation
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.VehicleHealthWakeUp.Id
import technology.cariad.cat.capabilities.definitions.VehicleHealthWakeUp.Operations
import technology.cariad.cat.connectedvehicle.CapabilityResolver
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclehealthwakeup.VehicleHealthWakeUpRepository
import technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclehealthwakeup.VehicleHealthWakeUpRepositoryImplKtor

/**
 * Handling of vehicle health wake up
 */
class VehicleHealthWakeUp(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
) : VehicleCapability<Id> {
    override val id: Id = Id
    /**
     * The when is used as an expression, so it must cover every HttpClientWrapper case. Adding a
     * new client variant will therefore need its own branch here.
     */
    private val repository: VehicleHealthWakeUpRepository = when (connector.httpClient) {
        is HttpClientWrapper.Ktor -> VehicleHealthWakeUpRepositoryImplKtor(connector.httpClient)
    }

    /**
     * Only the id and VIN are shown, so the connector and resolver never appear in log output.
     */
    override fun toString(): String {
        return "VehicleHealthWakeUp(id=$id, vin=$vin)"
    }

    companion object {
        val operationIdentifier = OperationIdentifier(Id, Operation.Identifier(Operations.getWarninglightsLastOperation))
    }
}
