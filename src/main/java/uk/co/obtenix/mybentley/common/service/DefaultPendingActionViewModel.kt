/*
 * Same pending-action relay as the refreshable variant, for a non-refreshable vehicle service.
 * Events are read from vehicleService through a read-only shared view. Each event is re-emitted on
 * pendingActionFlow. The onActionFinished hook runs only when the status is FinishedSuccessfully.
 * The collection runs in viewModelScope and ends when the view model is cleared.
 */
package uk.co.obtenix.mybentley.common.service

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingActionService
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.common.service.mbb.DefaultVehicleServiceViewModel
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class DefaultPendingActionViewModel<ServiceType, ActionType>(vehicle: Vehicle, service: ServiceType) :
    DefaultVehicleServiceViewModel<ServiceType>(vehicle, service), PendingActionViewModel<ActionType>
        where ServiceType : RolesAndRights, ServiceType : PendingActionService<ActionType> {

    companion object {
        /**
         * The cast holds for this class's service, because ServiceType is bounded by
         * PendingActionService.
         */
        private fun hasPendingActions(rights: RolesAndRights) =
            (rights as PendingActionService<*>).pendingActions.value.isNotEmpty()
    }

    override val pendingActionState =
        computedBindable(service.pendingActions) { hasPendingActions(service) }
    override val pendingActionFlow = MutableSharedFlow<PendingAction<ActionType>>()

    /**
     * A fresh read-only view is built on every access. The init block reads it once and keeps
     * collecting that view.
     */
    private val actionsFlow: SharedFlow<PendingAction<ActionType>>
        get() = (service as PendingActionService<ActionType>).events.asSharedFlow()

    open fun onActionFinished(pendingAction: PendingAction<*>) {}

    init {
        viewModelScope.launch {
            actionsFlow.collect {
                pendingActionFlow.emit(it)
                // Failed or still-running events are still forwarded above, but they skip the
                // hook.
                if (it.status is PendingActionStatus.FinishedSuccessfully) {
                    onActionFinished(it)
                }
            }
        }
    }
}
