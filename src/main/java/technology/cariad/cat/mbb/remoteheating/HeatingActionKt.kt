/*
 * Translates a heating action state into a pending status; SUCCESSFUL becomes FINISHED, and
 * NOT_FOUND yields null.
 */
package technology.cariad.cat.mbb.remoteheating

import technology.cariad.cat.mbb.pendingaction.PendingStatus

internal fun HeatingAction.State.toPendingStatus() = when (this) {
	HeatingAction.State.IN_PROGRESS -> PendingStatus.IN_PROGRESS
	HeatingAction.State.FAILED -> PendingStatus.FAILED
	HeatingAction.State.SUCCESSFUL -> PendingStatus.FINISHED
	HeatingAction.State.NOT_FOUND -> null
}
