/*
 * Represents the vehicle wake-up capability for one vehicle, together with the actions that can be
 * sent for it. Construction builds a repository that matches the connector's HTTP client. It also
 * builds an ActionsDelegate from the remaining-actions count, the action-status reloader and this
 * capability's Id. The companion object holds the wake-up operation, sent as an HTTP POST, and the
 * identifier that pairs the Id with the wake-up operation.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup

import technology.cariad.cat.capabilities.Capability
import io.ktor.http.HttpMethod
import technology.cariad.cat.capabilities.definitions.VehicleWakeUp.Id
import technology.cariad.cat.capabilities.definitions.VehicleWakeUp.Operations
import technology.cariad.cat.connectedvehicle.CapabilityResolver
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.ReloadActionStatus
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction
import technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeup.VehicleWakeUpRepository
import technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeup.VehicleWakeUpRepositoryImplKtor

/**
 * Handling of vehicle wake up
 */
class VehicleWakeUp internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: ReloadActionStatus,
    remainingActionsCount: Vehicle.RemainingActionsCount
) : VehicleCapabilityWithActions<Id> {
    override val id: Id = Id
    /**
     * The when is an expression, so it must list every HttpClientWrapper case, as in
     * VehicleHealthWakeUp.
     */
    private val repository: VehicleWakeUpRepository = when (connector.httpClient) {
        is HttpClientWrapper.Ktor -> VehicleWakeUpRepositoryImplKtor(connector.httpClient)
    }

    /**
     * The reloader and count are constructor parameters, not properties, so this delegate is their
     * only holder. Because id is declared above this line, it is already set when it is passed
     * here.
     */
    override val actionsDelegate: VehicleCapabilityWithActions.ActionsDelegate = VehicleCapabilityWithActions.ActionsDelegate(
        remainingActionsCount,
        reloadActionStatus,
        id
    )

    override fun toString(): String {
        return "VehicleWakeUp(id=$id, vin=$vin)"
    }

    /**
     * Named Operation, so its members can be reached as VehicleWakeUp.Operation as well as through
     * the class name.
     */
    companion object Operation {
        internal val wakeUpAction = VehicleAction.Operation(VehicleAction.Operation.Type.wakeup, HttpMethod.Post)
        internal val operationIdentifier = OperationIdentifier(Id, technology.cariad.cat.capabilities.Operation.Identifier(Operations.vehicleWakeUpOperation))
    }
}
