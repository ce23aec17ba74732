/*
 * Adds a data refresh to the actions delegate. When an update leaves an action that requests a
 * refresh at the front of the list, the capability's loadable data is reloaded.
 */
package technology.cariad.cat.connectedvehicle

import kotlinx.coroutines.launch
import technology.cariad.cat.capabilities.Capability
import technology.cariad.cat.observing.reload
import technology.cariad.cat.utility.coroutines.WorkerScope

interface VehicleCapabilityWithDataAndActions {

    open class ActionsDelegate<DataType>(
        private val dataDelegate: VehicleCapabilityWithData.DataDelegate<DataType>,
        private val remainingActionsCount: Vehicle.RemainingActionsCount,
        private val reloadActionStatus: ((Boolean) -> Unit),
        override vararg val capabilityIds: Capability.Identifier
    ) : VehicleCapabilityWithActions.ActionsDelegate(
        remainingActionsCount,
        reloadActionStatus
    ) {
        /**
         * Only the first action's requiresRefresh is checked. The reload is launched on
         * WorkerScope and not awaited, so this returns at once.
         */
        override fun onActionsUpdated() {
            val firstAction = actionsState.getValue().firstOrNull()
            if (firstAction?.requiresRefresh == true) {
                WorkerScope.launch {
                    dataDelegate.loadableData.reload()
                }
            }
        }
    }
}
