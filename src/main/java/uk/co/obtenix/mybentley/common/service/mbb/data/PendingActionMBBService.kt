/*
 * Turns coordinator callbacks for pending actions into events and a running-actions list.
 * onActionChanged resolves a status through resolveStatus, builds the event object with
 * prepareAction, refreshes actionsBindable through updateRunningActions, and then emits on events.
 * Failed actions are removed through removeAction afterwards, and onNoActions clears the list.
 * Implementers supply cancelAction, removeAction, handleFailedAction, prepareAction and
 * updateRunningActions.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.exceptions.isNetworkError
import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingActionService
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus
import uk.co.obtenix.mybentley.errorhandling.PendingActionError

interface PendingActionMBBService<Action, MBBPendingActionType : MBBPendingAction> : PendingActionService<Action>,
    PendingActionCoordinator.ActionObserver<MBBPendingActionType> {

    /**
     * Called when a suspended action has a network error, before that action is reported as still
     * in progress.
     */
    fun cancelAction(action: MBBPendingAction)
    fun removeAction(action: MBBPendingAction)

    /**
     * Supplies the error that is wrapped into the Failed status when the coordinator reports
     * FAILED.
     */
    suspend fun handleFailedAction(
        action: MBBPendingAction,
        pendingStatus: PendingStatus
    ): PendingActionError

    /**
     * The implementation of [prepareAction] will determine the datatype being emitted in the PendingActionService.
     * A `null` result means that no event is emitted for the action.
     */
    suspend fun prepareAction(
        action: MBBPendingAction,
        pendingStatus: PendingStatus
    ): Action?

    val actionsBindable: MutableBindable<List<PendingAction<Action>>>
    override val pendingActions: ValueBindable<List<PendingAction<Action>>>
        get() = actionsBindable
    override val events: MutableSharedFlow<PendingAction<Action>>
    suspend fun updateRunningActions()

    /**
     * This overridable hook delegates to transformActionStatus by default, and that method's
     * SUSPENDED branch may call cancelAction as a side effect.
     */
    suspend fun resolveStatus(
        action: MBBPendingAction,
        pendingStatus: PendingStatus,
        statusUpdateError: MBBError?
    ): PendingActionStatus =
        transformActionStatus(action, pendingStatus, statusUpdateError)

    override fun onNoActions() {
        actionsBindable.value = emptyList()
    }

    override fun onActionChanged(
        action: MBBPendingAction,
        pendingStatus: PendingStatus,
        error: MBBError?
    ) {
        // The status is resolved before prepareAction runs, so cancelAction or handleFailedAction
        // side effects happen even when no event is produced.
        launch {
            val status = resolveStatus(action, pendingStatus, error)
            // A null object ends the coroutine here, so the list is not refreshed, no event is
            // emitted and a failed action is not removed.
            val obj = prepareAction(action, pendingStatus) ?: return@launch

            val event = PendingAction<Action>(
                action = obj,
                status = status
            )

            // The list is refreshed before emitting, so collectors of events already see the
            // updated actionsBindable value.
            updateRunningActions()
            events.emit(event)

            when (event.status) {
                is PendingActionStatus.Failed -> {
                    // Removal happens only after the failure event has been emitted.
                    removeAction(action)
                }

                is PendingActionStatus.InProgress,
                is PendingActionStatus.FinishedSuccessfully -> {
                    // No action to be taken here
                }
            }
        }
    }

    private suspend fun transformActionStatus(
        action: MBBPendingAction,
        pendingStatus: PendingStatus,
        error: MBBError?
    ): PendingActionStatus =
        when (pendingStatus) {
            PendingStatus.IN_PROGRESS -> PendingActionStatus.InProgress

            PendingStatus.SUSPENDED -> {
                // A suspension with a network error counts as recoverable: the action goes to
                // cancelAction and is reported InProgress. Any other error, or a null one, becomes
                // Failed with PollingFailed.
                if (error?.isNetworkError() == true) {
                    L.logDebug { "onActionChanged() network or server error, resuming pending action $action" }
                    cancelAction(action)
                    PendingActionStatus.InProgress
                } else {
                    L.logDebug { "onActionChanged() resumed pending action $action cancelled due to $error" }
                    PendingActionStatus.Failed(
                        PendingActionError.PollingFailed(error)
                    )
                }
            }

            PendingStatus.FAILED ->
                PendingActionStatus.Failed(handleFailedAction(action, pendingStatus))

            PendingStatus.FINISHED ->
                PendingActionStatus.FinishedSuccessfully()
        }
}
