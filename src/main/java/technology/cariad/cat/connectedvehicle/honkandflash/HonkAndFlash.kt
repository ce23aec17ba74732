/*
 * Exposes a vehicle's honk-and-flash capability. It picks a repository that matches the
 * connector's HTTP client, and it hands action tracking to a HonkAndFlashActionsDelegate built
 * from the connector's Json, the reload callback and the remaining-actions counter. Incoming push
 * notifications are unwrapped and passed to that delegate, which updates the matching pending
 * action by its request id.
 */
package technology.cariad.cat.connectedvehicle.honkandflash

import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.capabilities.definitions.HonkAndFlash as HonkAndFlashDefinition
import technology.cariad.cat.connectedvehicle.ConnectedVehicle
import technology.cariad.cat.connectedvehicle.HttpClientWrapper
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.vehicleaction.OperationIdentifier

/**
 * Controls the honk/flash state of a car.
 */
public class HonkAndFlash internal constructor(
    override val connector: ConnectedVehicle.Connector,
    override val vin: String,
    override val capabilityResolver: (Capability.Identifier) -> Capability<*>?,
    reloadActionStatus: (Boolean) -> Unit,
    remainingActionsCount: Vehicle.RemainingActionsCount,
) : VehicleCapabilityWithActions<HonkAndFlashDefinition.Id> {

    /**
     * The identifier for this [VehicleCapability].
     */
    override val id: HonkAndFlashDefinition.Id = HonkAndFlashDefinition.Id

    /**
     * The when has a branch only for the Ktor wrapper, so adding an HttpClientWrapper subtype will
     * not compile until a repository is chosen for it here.
     */
    private val repository: HonkAndFlashRepository = when (val client = connector.httpClient) {
        is HttpClientWrapper.Ktor -> HonkAndFlashRepositoryImplKtor(client)
    }

    /**
     * Shares the connector's Json, so pending request bodies decode with the same settings as the
     * rest of the connector.
     */
    override val actionsDelegate = HonkAndFlashActionsDelegate(
        connector.json,
        remainingActionsCount,
        reloadActionStatus,
    )

    internal fun handlePushNotification(
        pushNotification: ConnectedVehicle.PushNotification.HonkAndFlash
    ) {
        val pushNotificationDetails = pushNotification.details

        // A when over the sealed details type keeps this exhaustive, so a new notification subtype
        // needs its own branch before the code compiles.
        val action = when (pushNotificationDetails) {
            is HonkAndFlashPushNotificationDetails.TriggerHonkFlash -> pushNotificationDetails
        }

        // The notification's requestId selects which tracked action changes, and its result
        // becomes that action's new status.
        actionsDelegate.tryUpdateActionStatus(
            vehicleRequestId = action.requestId,
            newStatus = action.result,
        )
    }

    public companion object {

        /**
         * A unique identifier for the honk and flash operation.
         */
        public val operationIdentifier: OperationIdentifier = OperationIdentifier(
            capabilityId = HonkAndFlashDefinition.Id,
            operationId = HonkAndFlashDefinition.Operations.postHonkAndFlashOperation,
        )
    }
}
