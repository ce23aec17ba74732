/*
 * Specialises the pending-action service so that it emits the coordinator's actions themselves.
 * prepareAction casts each action to the type parameter, and updateRunningActions rebuilds
 * actionsBindable from coordinator.pendingActions. Cancel and remove are forwarded to resumeAsync
 * and clearAsync.
 */
package uk.co.obtenix.mybentley.common.service.mbb.data

import technology.cariad.cat.mbb.pendingaction.PendingActionCoordinator
import technology.cariad.cat.mbb.pendingaction.PendingStatus
import technology.cariad.cat.mbb.pendingaction.clearAsync
import technology.cariad.cat.mbb.pendingaction.resumeAsync
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.common.service.data.PendingActionStatus

interface SinglePendingActionService<MBBPendingActionType : MBBPendingAction> : PendingActionMBBService<MBBPendingActionType, MBBPendingActionType> {
    val coordinator: PendingActionCoordinator<MBBPendingActionType>

    /**
     * The action parameter is non-null, so this never returns null. The generic cast is unchecked,
     * so a wrong type is not caught here.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun prepareAction(
        action: MBBPendingAction,
        pendingStatus: PendingStatus
    ): MBBPendingActionType? = action as MBBPendingActionType?

    override suspend fun updateRunningActions() {
        updateRunningPendingActions()
    }

    private suspend fun updateRunningPendingActions() {
        val actions = mutableListOf<PendingAction<MBBPendingActionType>>()

        coordinator.getPendingActions().forEach {
            // Actions with no pendingStatus are left out of the list.
            val pendingStatus = it.pendingStatus ?: return@forEach

            // Every listed action is marked InProgress, whatever its pendingStatus is.
            prepareAction(
                action = it,
                pendingStatus = pendingStatus
            )?.also { entity ->
                actions.add(
                    PendingAction(
                        action = entity,
                        status = PendingActionStatus.InProgress
                    )
                )
            }
        }
        // Replaces the whole list, so an empty coordinator yields an empty list.
        actionsBindable.value = actions
    }

    override fun cancelAction(action: MBBPendingAction) {
        coordinator.resumeAsync(action as MBBPendingActionType)
    }

    override fun removeAction(action: MBBPendingAction) {
        coordinator.clearAsync(action as MBBPendingActionType)
    }
}
