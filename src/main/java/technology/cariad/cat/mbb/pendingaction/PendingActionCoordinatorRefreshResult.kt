/*
 * Result of refreshing one pending action: it either vanished, failed with an MBB error, or
 * succeeded with a pending status, together with the updated action, which may be null.
 */
package technology.cariad.cat.mbb.pendingaction

import technology.cariad.cat.mbb.exceptions.MBBError

data class PendingActionCoordinatorRefreshResult<Action : PendingAction<*, *>>(
    val status: Status,
    val updatedAction: Action?
) {

    sealed class Status {

        data object Vanished : Status()

        data class Error(
            val error: MBBError
        ) : Status()

        data class Success(
            val pendingStatus: PendingStatus
        ) : Status()
    }

}
