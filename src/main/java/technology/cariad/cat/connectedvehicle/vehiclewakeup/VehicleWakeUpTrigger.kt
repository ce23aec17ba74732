/*
 * Exposes one vehicle's wake-up trigger, tied to a connector and a VIN, under the shared
 * VehicleCapability contract. At construction, the connector's HTTP client chooses the repository
 * behind it. The companion holds an operation identifier that pairs the capability id with Post,
 * so callers can name the wake-up action without an instance.
 */
package technology.cariad.cat.connectedvehicle.vehiclewakeup

import technology.cariad.cat.capabilities.Operation
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.VehicleWakeUpTrigger.Id as VehicleWakeUpTriggerId
import technology.cariad.cat.capabilities.definitions.VehicleWakeUpTrigger.Operations as VehicleWakeUpTriggerOperations
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.VehicleCapability
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier
import technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeuptrigger.VehicleWakeUpTriggerRepository
import technology.cariad.cat.connectedvehicle.vehiclewakeup.vehiclewakeuptrigger.VehicleWakeUpTriggerRepositoryImplKtor

class VehicleWakeUpTrigger(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?
) : VehicleCapability<VehicleWakeUpTriggerId> {

    override val id = VehicleWakeUpTriggerId

    /**
     * The when is an expression with no else, so it must stay exhaustive: a new HttpClientWrapper
     * subtype fails to compile here until it gets a branch.
     */
    private val repository: VehicleWakeUpTriggerRepository = when (val httpClient = connector.httpClient) {
        is HttpClientWrapper.Ktor -> VehicleWakeUpTriggerRepositoryImplKtor(httpClient)
    }

    override fun toString(): String {
        return "VehicleWakeUpTrigger(" +
            "id=$id, " +
            "vin=$vin)"
    }

    companion object {
        val wakeUpOperationIdentifier = OperationIdentifier(
            VehicleWakeUpTriggerId,
            Operation.Identifier(VehicleWakeUpTriggerOperations.vehicleWakeUpTriggerOperation)
        )
    }
}
