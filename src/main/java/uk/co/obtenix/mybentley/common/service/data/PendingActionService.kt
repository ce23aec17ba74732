/*
 * Services with pending actions expose the current status as a bindable and publish actions
 * through a mutable shared flow.
 */
package uk.co.obtenix.mybentley.common.service.data

import de.ixmevex.bindables.ValueBindable

import kotlinx.coroutines.flow.MutableSharedFlow

interface PendingActionService<Action> : Service {
    val pendingActions: ValueBindable<List<PendingAction<Action>>>
    val events: MutableSharedFlow<PendingAction<Action>>
}
