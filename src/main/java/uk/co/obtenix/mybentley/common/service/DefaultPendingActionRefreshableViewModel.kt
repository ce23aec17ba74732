/*
 * Base view model for a refreshable service that also tracks pending actions. It exposes a boolean
 * state that is true while the service's pending-action list is non-empty. It also relays every
 * service event to pendingActionFlow. The relay runs in viewModelScope, so it stops when the view
 * model is cleared. After each successful finish it calls the onActionFinished hook, which
 * subclasses override to react, for example by refreshing.
 */
package uk.co.obtenix.mybentley.common.service

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.computedBindable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingActionService
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.common.service.data.RefreshableService
import uk.co.obtenix.mybentley.common.service.mbb.RefreshableVehicleServiceViewModel
import uk.co.obtenix.mybentley.common.service.mbb.data.RolesAndRights
import uk.co.obtenix.mybentley.vehicle.Vehicle

abstract class DefaultPendingActionRefreshableViewModel<ServiceType, ActionType>(vehicle: Vehicle, service: ServiceType) :
    RefreshableVehicleServiceViewModel<ServiceType>(vehicle, service), PendingActionViewModel<ActionType>
        where ServiceType : RefreshableService, ServiceType : RolesAndRights, ServiceType : PendingActionService<ActionType> {

    companion object {
        /**
         * The cast always holds for this class's own service, because the generic bound requires
         * ServiceType to be a PendingActionService.
         */
        private fun hasPendingActions(service: RefreshableService) =
            (service as PendingActionService<*>).pendingActions.value.isNotEmpty()
    }

    /**
     * Bound to service.pendingActions. It evaluates to true while that list holds at least one
     * action.
     */
    override val pendingActionState =
        computedBindable(service.pendingActions) { hasPendingActions(service) }
    /**
     * Default MutableSharedFlow with no replay and no buffer. Emit waits for current subscribers,
     * and an event emitted with no subscriber is dropped.
     */
    override val pendingActionFlow = MutableSharedFlow<PendingAction<ActionType>>()

    open fun onActionFinished(pendingAction: PendingAction<*>) {}

    init {
        viewModelScope.launch {
            service.events.collect {
                pendingActionFlow.emit(it)
                // Every event is re-emitted first, failures included. Only a successful finish
                // reaches the hook.
                if (it.status is PendingActionStatus.FinishedSuccessfully) {
                    onActionFinished(it)
                }
            }
        }
    }
}
