/*
 * Contract for exposing whether pending actions exist and a stream of their status events.
 */
package uk.co.obtenix.mybentley.common.service

import de.ixmevex.bindables.ValueBindable
import kotlinx.coroutines.flow.MutableSharedFlow
import uk.co.obtenix.mybentley.common.service.data.PendingAction

interface PendingActionViewModel<ActionType> {
    val pendingActionState: ValueBindable<Boolean>
    val pendingActionFlow: MutableSharedFlow<PendingAction<ActionType>>
}
