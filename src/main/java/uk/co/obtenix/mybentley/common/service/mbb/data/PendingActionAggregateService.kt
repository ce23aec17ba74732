/*
 * Aggregates pending actions from several PendingActionCoordinators behind one service. Removal
 * and cancellation go to the first coordinator whose allPendingActions contains the action, and
 * nothing happens if none does. updateRunningActions flattens every coordinator's pendingActions
 * and publishes the convertible ones as in-progress entries in runningActions. actionObserver
 * forwards coordinator callbacks to this service's own onNoActions and onActionChanged.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.pendingaction.PendingAction
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus

import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.common.service.data.Service
import uk.co.obtenix.mybentley.vehicle.services.PersistingService

interface PendingActionAggregateService<Action>: Service, PersistingService,
    PendingActionMBBService<Action, PendingAction<*, *>>
{

    val pendingActionCoordinators: Set<PendingActionCoordinator<*>>

    /**
     * Each read of this getter builds a fresh observer object, so a caller that must later
     * identify the observer it registered has to keep that instance.
     */
    val actionObserver: PendingActionCoordinator.ActionObserver<PendingAction<*, *>>
        get() = object : PendingActionCoordinator.ActionObserver<PendingAction<*, *>> {

            override fun onNoActions() {
                this@PendingActionAggregateService.onNoActions()
            }

            override fun onActionChanged(
                action: PendingAction<*, *>,
                pendingStatus: PendingStatus,
                error: MBBError?
            ) = this@PendingActionAggregateService.onActionChanged(action, pendingStatus, error)
        }

    override fun removeAction(action: PendingAction<*, *>) {
        // The first match wins; an action held by several coordinators is only removed from the
        // first one in the set's iteration order.
        pendingActionCoordinators.firstOrNull {
            action in it.allPendingActions
        }?.let { pendingActionCoordinator ->
            pendingActionCoordinator.removeIfPresent(action)
        }
    }

    override fun cancelAction(action: PendingAction<*, *>) {
        pendingActionCoordinators.firstOrNull {
            action in it.allPendingActions
        }?.let { pendingActionCoordinator ->
            pendingActionCoordinator.cancelIfPresent(action)
        }
    }

    //filters all actions on running and provides result as [PendingAction]
    override suspend fun updateRunningActions() {
        // Reads pendingActions, whereas removal and cancellation search allPendingActions.
        val actions = pendingActionCoordinators.flatMap { it.getPendingActions() }
        // Replaces the whole list on each call. Actions with a null pendingStatus, or whose
        // prepareAction returns null, are dropped. Every kept entry is marked InProgress whatever
        // its status, and the fully qualified name picks the app-level PendingAction over the
        // imported MBB type.
        actionsBindable.value =
            actions
                .mapNotNull { mbbPendingAction ->
                    mbbPendingAction.pendingStatus?.let { pendingStatus ->
                        prepareAction(mbbPendingAction, pendingStatus)?.let { action ->
                            uk.co.obtenix.mybentley.common.service.data.PendingAction(
                                action,
                                PendingActionStatus.InProgress
                            )
                        }
                    }
                }
    }

}
