/*
 * Copies each PendingAction a flow emits into rluViewModel.pendingAction, so the newest emission
 * replaces the previous value.
 */
package uk.co.obtenix.mybentley.rlu.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import uk.co.obtenix.mybentley.common.service.data.PendingAction

internal class PendingActionCollector(private val rluViewModel: RLUViewModel) : FlowCollector<PendingAction<LockUnlockAction>> {
    override suspend fun emit(pendingAction: PendingAction<LockUnlockAction>) {
        rluViewModel.pendingAction.value = pendingAction
    }
}
