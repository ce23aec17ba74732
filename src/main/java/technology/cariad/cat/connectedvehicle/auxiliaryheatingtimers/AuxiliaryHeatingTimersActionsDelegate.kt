/*
 * Decides which vehicle actions count as auxiliary heating timer actions. The base delegate is
 * registered for both the AuxiliaryHeating and ClimatisationTimers ids and shares the data
 * delegate, the action count and the reload callback.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheatingtimers

import io.ktor.http.HttpMethod
import technology.cariad.cat.capabilities.definitions.AuxiliaryHeating
import technology.cariad.cat.capabilities.definitions.ClimatisationTimers
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

class AuxiliaryHeatingTimersActionsDelegate

internal constructor(
    dataDelegate: VehicleCapabilityWithData.DataDelegate<AuxiliaryHeatingTimers.Data>,
    private val remainingActionsCount: Vehicle.RemainingActionsCount,
    private val reloadActionStatus: (Boolean) -> Unit,
) : VehicleCapabilityWithDataAndActions.ActionsDelegate<AuxiliaryHeatingTimers.Data>(
    dataDelegate,
    remainingActionsCount,
    reloadActionStatus,
    AuxiliaryHeating.Id,
    ClimatisationTimers.Id,
) {
    override fun filterAction(vehicleAction: VehicleAction) =
        when (vehicleAction.capabilityId) {
            AuxiliaryHeating.Id -> {
                // An AuxiliaryHeating action is kept only when its operation type is timers; a
                // null operation compares unequal and is dropped.
                vehicleAction.operation?.type == VehicleAction.Operation.Type.timers
            }
            ClimatisationTimers.Id -> {
                // A ClimatisationTimers action is kept only when it uses DELETE; any other
                // capability id is rejected.
                vehicleAction.operation?.httpMethod == HttpMethod.Delete
            }
            else -> false
        }
}
