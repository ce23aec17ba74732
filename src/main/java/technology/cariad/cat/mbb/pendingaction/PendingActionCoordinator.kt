/*
 * Coordinator helpers for registering action observers and for mapping a finished outcome onto the
 * broader pending status.
 */
package technology.cariad.cat.mbb.pendingaction

import kotlinx.coroutines.CoroutineScope

fun <Action : PendingAction<ActionType, Error>, ActionType : Any, Error> PendingActionCoordinator<Action, ActionType, Error>.addActionObserver(
    notifyCurrentState: Boolean = false,
    notifyScope: CoroutineScope? = null,
    observer: PendingActionCoordinator.ActionObserver<Action>
) {
    // Forwards both options unchanged to the coordinator's observer collection, so by default
    // there is no immediate notification of the current state and the scope is null.
    actionObservers.observe(notifyCurrentState, notifyScope, observer)
}

fun PendingActionFinishedStatus.toPendingStatus() =
    when (this) {
        PendingActionFinishedStatus.FINISHED -> PendingStatus.FINISHED
        PendingActionFinishedStatus.FAILED -> PendingStatus.FAILED
    }
