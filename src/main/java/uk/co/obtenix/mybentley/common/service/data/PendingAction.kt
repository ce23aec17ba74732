/*
 * Pairs an optional action of any type with its pending status.
 */
package uk.co.obtenix.mybentley.common.service.data

data class PendingAction<ActionType>(
    val action: ActionType?,
    val status: PendingActionStatus,
)
