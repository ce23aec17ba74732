/*
 * Links honk-and-flash pending requests to the shared actions base class, which receives the
 * remaining-actions counter, the reload callback and the capability id.
 */
package technology.cariad.cat.connectedvehicle.honkandflash

import kotlinx.serialization.json.Json
import technology.cariad.cat.capabilities.definitions.HonkAndFlash as HonkAndFlashDefinition
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithActions
import technology.cariad.cat.connectedvehicle.vehicleaction.PendingRequest

public class HonkAndFlashActionsDelegate(
    private val json: Json,
    remainingActionsCount: Vehicle.RemainingActionsCount,
    reloadActionStatus: (Boolean) -> Unit,
) : VehicleCapabilityWithActions.ActionsDelegate(
    remainingActionsCount,
    reloadActionStatus,
    HonkAndFlashDefinition.Id,
) {
    /**
     * Rebuilds an action's parameters by decoding the pending request's body with this delegate's
     * Json and the HonkAndFlashParameters serializer.
     */
    override fun toVehicleAction(
        pendingRequest: PendingRequest,
    ): HonkAndFlashParameters? =
        pendingRequest
            .decodeBody(HonkAndFlashParameters.serializer(), json)
}
