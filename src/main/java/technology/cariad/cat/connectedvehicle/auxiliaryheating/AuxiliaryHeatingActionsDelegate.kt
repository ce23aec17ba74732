/*
 * Adapts the shared actions delegate to auxiliary heating. It passes the data delegate, the
 * remaining-actions count, the status reloader and the capability Id to the base class, and it
 * narrows which vehicle actions are handled.
 */
package technology.cariad.cat.connectedvehicle.auxiliaryheating

import technology.cariad.cat.capabilities.definitions.AuxiliaryHeating.Id
import technology.cariad.cat.connectedvehicle.ReloadActionStatus
import technology.cariad.cat.connectedvehicle.Vehicle
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithData
import technology.cariad.cat.connectedvehicle.VehicleCapabilityWithDataAndActions
import technology.cariad.cat.connectedvehicle.vehicleaction.VehicleAction

class AuxiliaryHeatingActionsDelegate(
    dataDelegate: VehicleCapabilityWithData.DataDelegate<AuxiliaryHeating.Data>,
    private val remainingActionsCount: Vehicle.RemainingActionsCount,
    private val reloadActionStatus: ReloadActionStatus
) : VehicleCapabilityWithDataAndActions.ActionsDelegate<AuxiliaryHeating.Data>(
    dataDelegate,
    remainingActionsCount,
    reloadActionStatus,
    Id
) {
    /**
     * Actions of type timers are rejected. An action with no operation has a null type, which is
     * not timers, so it is kept.
     */
    override fun filterAction(vehicleAction: VehicleAction): Boolean
    {
        return vehicleAction.operation?.type != VehicleAction.Operation.Type.timers
    }
}
