/*
 * Remote lock and unlock of one vehicle. The lock state comes from the latest status report of
 * the VSR service: locked when every door and the trunk are locked and closed, not completely
 * locked when the doors are locked but something is open, unlocked otherwise. performAction sends
 * the lock or unlock request with the user's S-PIN and returns the remote-services error wrapping
 * the MBB error, or null on success. pendingAction holds the latest action the RLU service
 * reported.
 */
package uk.co.obtenix.mybentley.rlu.ui.viewmodel

import androidx.lifecycle.viewModelScope
import de.ixmevex.bindables.MutableBindable
import de.ixmevex.bindables.ValueBindable
import de.ixmevex.bindables.computedBindable
import de.ixmevex.bindables.mutableBindableOf
import kotlinx.coroutines.launch
import technology.cariad.cat.mbb.exceptions.MBBError
import technology.cariad.cat.mbb.remotelockunlock.LockUnlockAction
import technology.cariad.cat.mbb.status.StatusReport
import technology.cariad.cat.utility.result.Failure
import uk.co.obtenix.mybentley.common.service.DefaultPendingActionViewModel
import uk.co.obtenix.mybentley.common.service.data.PendingAction
import uk.co.obtenix.mybentley.errorhandling.RemoteServicesError
import uk.co.obtenix.mybentley.rlu.data.RLUService
import uk.co.obtenix.mybentley.vehicle.Vehicle
import uk.co.obtenix.mybentley.vsr.areAllDoorsClosed
import uk.co.obtenix.mybentley.vsr.areAllDoorsLocked
import uk.co.obtenix.mybentley.vsr.isHoodClosed
import uk.co.obtenix.mybentley.vsr.isTrunkClosed
import uk.co.obtenix.mybentley.vsr.isTrunkLocked
import uk.co.obtenix.mybentley.vsr.data.VSRService

class RLUViewModel(vehicle: Vehicle, private val rluService: RLUService, private val vsrService: VSRService) :
    DefaultPendingActionViewModel<RLUService, LockUnlockAction>(vehicle, rluService) {

    enum class Action { LOCK, UNLOCK }

    enum class LockState { LOCKED, NOT_COMPLETELY_LOCKED, UNLOCKED }

    val lockState: ValueBindable<LockState?> = computedBindable(vsrService.reportLoadable) {
        (vsrService.reportLoadable.value as? StatusReport)?.body?.let { body ->
            when {
                !body.areAllDoorsLocked() || !body.isTrunkLocked() -> LockState.UNLOCKED
                body.areAllDoorsClosed() && body.isTrunkClosed() && body.isHoodClosed() -> LockState.LOCKED
                else -> LockState.NOT_COMPLETELY_LOCKED
            }
        }
    }

    val pendingAction: MutableBindable<PendingAction<LockUnlockAction>?> = mutableBindableOf(null)

    val isActionPending: ValueBindable<Boolean> = pendingActionState

    init {
        viewModelScope.launch { pendingActionFlow.collect(PendingActionCollector(this@RLUViewModel)) }
    }

    suspend fun performAction(action: Action, spin: String): RemoteServicesError? {
        val result = when (action) {
            Action.LOCK -> rluService.lockVehicle(spin)
            Action.UNLOCK -> rluService.unlockVehicle(spin)
        }
        return (result as? Failure<*, *>)?.let { RemoteServicesError.MBB(it.error as MBBError) }
    }
}
